/*
 * Click handler that forwards a tap to the properties activity's back-press handling, giving the
 * control the same effect as the system back key.
 */
package app.permission.listeners;

import android.view.View;

import com.zallaren.blockcamera.ui.CamlockProperties;

public final class CamlockPropertiesBackListener implements View.OnClickListener {
    public final CamlockProperties activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public CamlockPropertiesBackListener(CamlockProperties camlockProperties) {
        this.activity = camlockProperties;
    }
}
