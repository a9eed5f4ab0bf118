package app.telravex;

import android.content.Context;
import android.widget.Toast;

import com.zallaren.blockcamera.telravex.TelravexReceiver;

public final class EnterTelravexToast implements Runnable {
    public final Context context;

    @Override
    public final void run() {
        // reading the static field makes sure TelravexReceiver is initialized
        int i = TelravexReceiver.DEFAULT_VALUE;
        Toast.makeText(this.context, "Entering Time Fence..Admin policies will be applied...", 1).show();
    }

    public EnterTelravexToast(Context context) {
        this.context = context;
    }
}
