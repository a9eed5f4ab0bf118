package app.telravex;

import android.content.Context;
import android.widget.Toast;

import com.zallaren.blockcamera.telravex.TelravexReceiver;

public final class ExitTelravexToast implements Runnable {
    public final Context context;

    @Override
    public final void run() {
        // reading the static field makes sure TelravexReceiver is initialized
        int i = TelravexReceiver.DEFAULT_VALUE;
        Toast.makeText(this.context, "Exiting Time Fence..Admin policies will be revoked...", 1).show();
    }

    public ExitTelravexToast(Context context) {
        this.context = context;
    }
}
