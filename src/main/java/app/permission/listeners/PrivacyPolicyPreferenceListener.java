/*
 * Preference click handler on the about screen that opens the privacy policy web page in whatever
 * app handles view intents. If no such app exists, it shows a long toast instead.
 */
package app.permission.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.preference.Preference;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.ui.AboutCamlock;
import com.zallaren.camlock.R;

import java.util.Objects;

public final class PrivacyPolicyPreferenceListener implements Preference.OnPreferenceClickListener {
    public final AboutCamlock.PrivacyPolicySettingsFragment host;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Objects.requireNonNull(this.host);
        // startActivity throws ActivityNotFoundException when no installed app can open web links;
        // catching it stops that case from crashing the fragment.
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://www.vendor.example/legal-and-privacy/privacy-policy/"));
            this.host.startActivity(intent);
            // Both the success path and the catch path return false, so the click is always
            // reported as unhandled.
            return false;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(BlockCamApplication.appContext, R.string.browser_unavailable_privacy_policy, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public PrivacyPolicyPreferenceListener(AboutCamlock.PrivacyPolicySettingsFragment privacyPolicySettingsFragment) {
        this.host = privacyPolicySettingsFragment;
    }
}
