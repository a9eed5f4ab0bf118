package app.permission.listeners;

import android.view.View;

import com.zallaren.blockcamera.ui.LoginPage;

import java.util.Objects;

public final class ScanClickListener implements View.OnClickListener {
    public final LoginPage activity;

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(this.activity);
        boolean granted = true;
        if (c.h.c.a.a(this.activity, "android.permission.CAMERA") != 0) {
            granted = false;
        }
        if (!granted) {
            this.activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 10);
            return;
        }
        try {
            if (this.activity.scanner == null) {
                this.activity.scanner = new e.c.d.t.a.a(this.activity);
            }
            e.c.d.t.a.a scanner = this.activity.scanner;
            Objects.requireNonNull(scanner);
            scanner.b.put("PROMPT_MESSAGE", "Scan");
            this.activity.scanner.b.put("BEEP_ENABLED", Boolean.TRUE);
            e.c.d.t.a.a cameraScanner = this.activity.scanner;
            Objects.requireNonNull(cameraScanner);
            cameraScanner.b.put("SCAN_CAMERA_ID", 0);
            e.c.d.t.a.a formatScanner = this.activity.scanner;
            formatScanner.c = e.c.d.t.a.a.g;
            formatScanner.b.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
            this.activity.scanner.a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ScanClickListener(LoginPage loginPage) {
        this.activity = loginPage;
    }
}
