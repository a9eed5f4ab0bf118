/*
 * Click handler that closes the install activity by calling finish directly rather than going
 * through back-press handling.
 */
package app.permission.listeners;

import android.view.View;

import com.zallaren.blockcamera.ui.HardenInstallActivity;

public final class HardenInstallCloseListener implements View.OnClickListener {
    public final HardenInstallActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }

    public HardenInstallCloseListener(HardenInstallActivity hardenInstallActivity) {
        this.activity = hardenInstallActivity;
    }
}
