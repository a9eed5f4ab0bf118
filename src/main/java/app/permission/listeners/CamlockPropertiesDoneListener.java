package app.permission.listeners;

import android.view.View;

import com.zallaren.blockcamera.ui.CamlockProperties;

/**
 * Click handler for a done control that only runs the properties activity's back-press handling;
 * this listener itself saves no values before leaving the screen.
 */
public final class CamlockPropertiesDoneListener implements View.OnClickListener {
    public final CamlockProperties activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public CamlockPropertiesDoneListener(CamlockProperties camlockProperties) {
        this.activity = camlockProperties;
    }
}
