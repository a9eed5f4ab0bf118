/*
 * Click handler that sends any tap on its view to the about activity's back-press handling, so the
 * control acts like the system back key.
 */
package app.permission.listeners;

import android.view.View;

import com.zallaren.blockcamera.ui.AboutCamlock;

public final class AboutBackClickListener implements View.OnClickListener {
    public final AboutCamlock activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public AboutBackClickListener(AboutCamlock aboutCamlock) {
        this.activity = aboutCamlock;
    }
}
