/*
 * Scan button handler on the login page. Without camera permission, it requests the permission and
 * stops. With permission, it lazily creates the page's shared ZXing IntentIntegrator, sets prompt,
 * beep, camera, format and orientation extras, and launches the scan.
 */
package app.permission.listeners;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;

import com.zallaren.blockcamera.ui.LoginPage;

import java.util.Objects;

public final class ScanClickListener implements View.OnClickListener {
    public final LoginPage activity;

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(this.activity);
        boolean granted = true;
        if (ContextCompat.checkSelfPermission(this.activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            granted = false;
        }
        if (!granted) {
            // Request code 10 identifies this request in the page's permission result callback.
            // The scan does not start on this tap, even if the user grants access.
            this.activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 10);
            return;
        }
        try {
            // The integrator is cached on the page and reused on later taps; addExtra replaces the
            // value for an existing key, so repeating these calls does not pile up extras.
            if (this.activity.scanner == null) {
                this.activity.scanner = new IntentIntegrator(this.activity);
            }
            IntentIntegrator scanner = this.activity.scanner;
            Objects.requireNonNull(scanner);
            scanner.addExtra("PROMPT_MESSAGE", "Scan");
            this.activity.scanner.addExtra("BEEP_ENABLED", Boolean.TRUE);
            IntentIntegrator cameraScanner = this.activity.scanner;
            Objects.requireNonNull(cameraScanner);
            cameraScanner.addExtra("SCAN_CAMERA_ID", 0);
            IntentIntegrator formatScanner = this.activity.scanner;
            formatScanner.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            formatScanner.addExtra("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
            this.activity.scanner.initiateScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ScanClickListener(LoginPage loginPage) {
        this.activity = loginPage;
    }
}
