package app;

import android.view.KeyEvent;
import android.view.View;

import com.zallaren.blockcamera.LockService;

/**
 * Back key handler for the lock overlay. Returning true for both key down and key up keeps the
 * back event from going further. Other keys pass on.
 */
public final class LockKeyListener implements View.OnKeyListener {

    public final LockService service;

    public LockKeyListener(LockService owner) {
        this.service = owner;
    }

    @Override
    public final boolean onKey(View view, int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_BACK) {
            // Once a press: the key down dismisses, the key up is only consumed.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                this.service.dismissOverlay(view);
            }
            return true;
        }
        return false;
    }
}
