package app;

import android.content.Intent;
import android.view.View;

import com.zallaren.blockcamera.MainActivity;
import com.zallaren.blockcamera.ui.SettingsActivity;

/**
 * Click handler that opens the settings screen from the activity it was built with.
 */
public final class SettingsOpener implements View.OnClickListener {

    public final MainActivity activity;

    public SettingsOpener(MainActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity, SettingsActivity.class));
    }
}
