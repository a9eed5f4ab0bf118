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

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.camlock.R;

import app.PrefsStore;
import app.permission.listeners.BlockCameraPreferenceListener;
import app.permission.listeners.HardenInstallPreferenceListener;
import app.permission.listeners.CamlockPropertiesBackListener;
import app.permission.listeners.CamlockPropertiesDoneListener;

import java.util.Objects;

/**
 * Properties screen, opened from the settings.
 */
public class CamlockProperties extends AppCompatActivity {

    public static class PropertiesFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            setPreferencesFromResource(R.xml.camlock_properties, rootKey);

        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {

            super.onViewCreated(view, savedInstanceState);

            Preference blockCameraPreference = findPreference("blockCameraPreference");

            // findPreference returns null when camlock_properties lacks the key, and then neither
            // a listener nor a summary is set.
            if (blockCameraPreference != null) {
                blockCameraPreference.setOnPreferenceClickListener(BlockCameraPreferenceListener.instance);
                // The summary is read from PrefsStore when the view is created and shows On or
                // Off.
                blockCameraPreference.setSummary(PrefsStore.isBlockCamera(BlockCamApplication.appContext) ? "On" : "Off");
            }

            Preference hardenInstallPreference = findPreference("hardenInstallPreference");

            if (hardenInstallPreference != null) {
                hardenInstallPreference.setOnPreferenceClickListener(HardenInstallPreferenceListener.instance);
                // Same rule as above: the stored flag shows as On or Off when the view is created.
                hardenInstallPreference.setSummary(PrefsStore.isHardenInstall(BlockCamApplication.appContext) ? "On" : "Off");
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

        activityTitle.setText(R.string.propertiesTitle);
        // requireNonNull throws at once if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        // Runs only on first creation. After recreation the restored fragment is kept instead of
        // being replaced by a new one.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, new PropertiesFragment());
            transaction.commit();
        }

        toolbarBackButton.setOnClickListener(new CamlockPropertiesBackListener(CamlockProperties.this));
        // Unlike on AboutCamlock, the Done button stays visible here and calls onBackPressed.
        mainButton.setOnClickListener(new CamlockPropertiesDoneListener(CamlockProperties.this));
    }
}
