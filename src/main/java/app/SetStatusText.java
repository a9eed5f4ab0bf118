package app;

import com.zallaren.blockcamera.MainActivity;

/**
 * Touches a view, so it must run on the UI thread. It skips the update while the main activity is
 * not visible.
 */
public final class SetStatusText implements Runnable {

    public final String text;

    public SetStatusText(String s) {
        this.text = s;
    }

    @Override
    public final void run() {
        if (MainActivity.isVisible) {
            MainActivity.deviceNameView.setText(this.text);
        }
    }
}
