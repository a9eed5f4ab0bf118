package com.zallaren.blockcamera.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zallaren.camlock.R;

import app.permission.listeners.AboutBackClickListener;
import app.permission.listeners.PrivacyPolicyPreferenceListener;

import java.util.Objects;

/**
 * About screen, opened from the settings.
 */
public class AboutCamlock extends AppCompatActivity {

    public static class PrivacyPolicySettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            setPreferencesFromResource(R.xml.about_settings, rootKey);

        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

            super.onViewCreated(view, savedInstanceState);

            // findPreference returns null when about_settings has no preference with this key, and
            // the listener is then skipped.
            Preference privacyPolicyPreference = findPreference("privacyPolicyPreference");

            if (privacyPolicyPreference != null) {
                privacyPolicyPreference.setOnPreferenceClickListener(new PrivacyPolicyPreferenceListener(this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preference_activity);

        TextView activityTitle = findViewById(R.id.activity_title);
        Button mainButton = findViewById(R.id.main_done_button);
        ImageView toolbarBackButton = findViewById(R.id.toolbar_back_button);

        activityTitle.setText(R.string.aboutTitle);
        // This screen has only Back, so the Done button of the shared layout is hidden.
        mainButton.setVisibility(View.GONE);
        // requireNonNull throws NullPointerException at once if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        // Runs only on first creation. After recreation the fragment manager restores the
        // fragment, and replacing it here would discard the restored one.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, new PrivacyPolicySettingsFragment());
            transaction.commit();
        }

        toolbarBackButton.setOnClickListener(new AboutBackClickListener(AboutCamlock.this));
    }
}
