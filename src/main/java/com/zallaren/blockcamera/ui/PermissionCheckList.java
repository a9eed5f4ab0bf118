/*
 * Shows a checklist of the runtime permissions and system settings the app relies on, one card per
 * item, each with a title text, icon, status image and summary. onCreate binds the views into
 * public fields, picks which optional cards to show and hands each card's taps to a listener
 * object built with this activity; createDialog builds the confirmation dialogs. onResume repeats
 * every check each time the screen comes back to the front, marks passed items through markGranted
 * and enables the continue button once four core checks pass. onRequestPermissionsResult reports
 * the results of permission requests made with codes 10 and 1.
 */
package com.zallaren.blockcamera.ui;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.blockcamera.accessibility.WindowChangeEvents;
import com.zallaren.camlock.R;

import app.AppUtils;
import app.permission.listeners.LocationSettingsClickListener;
import app.permission.listeners.PermissionOverlayClickListener;
import app.permission.listeners.RuntimePermissionClickListener;
import app.permission.listeners.UserSettingsClickListener;
import app.permission.listeners.MessageLinkClickListener;
import app.permission.listeners.AccessibilityMessageClickListener;
import app.permission.listeners.DialogDismissListener;
import app.permission.listeners.PermissionDialogDismissListener;
import app.permission.listeners.PrivateSpaceClickListener;
import app.permission.listeners.DialogButtonClickListener;
import app.permission.listeners.ContinueClickListener;
import app.permission.listeners.WriteSettingsClickListener;

import java.util.Objects;

public class  PermissionCheckList extends AppCompatActivity  {

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permission_checklist_new);

        // requireNonNull makes a missing action bar fail here at once, not later at the call
        // to setTitle.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.permissionchecklistTitle);

        // Above API 29 the list leaves out WRITE_EXTERNAL_STORAGE
        if (android.os.Build.VERSION.SDK_INT>29) {

            // Because permissionList is static, this four-entry array replaces the five-entry
            // default for the rest of the process, later instances included; on API 29 and below
            // the default is kept.
            permissionList = new String[] {
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.CAMERA
            };
        }

        // Every id below must exist in permission_checklist_new: findViewById gives null for a
        // missing one, and the later setOnClickListener, setVisibility or markGranted call on it
        // would throw.
        runtimePermissionCard = findViewById(R.id.runtimepermission);
        backgroundLocationCard = findViewById(R.id.backgroundlocation);

        accessibilityCard = findViewById(R.id.accessibilitycard);
        displayOverAppsCard = findViewById(R.id.displayoverotherapps);
        modifySystemSettingsCard = findViewById(R.id.modifysystemsetttings);
        disableMultiUsersCard = findViewById(R.id.disablemultiusers);
        disableSecondSpaceCard = findViewById(R.id.disablesecondspace);
        locationServiceCard = findViewById(R.id.locationservice);
        continueButton = findViewById(R.id.continueButton);

        runtimePermissionText = findViewById(R.id.runtimepermissiontext);
        backgroundLocationText = findViewById(R.id.backgroundlocationtext);
        accessibilityText = findViewById(R.id.accessibilitytext);
        displayOverAppsText = findViewById(R.id.displayoverotherappstext);
        modifySystemSettingsText = findViewById(R.id.modifysystemsettingstext);
        disableMultiUsersText = findViewById(R.id.disablemultiuserstext);
        TextView disableSecondSpaceText = findViewById(R.id.disablesecondspacetext);
        locationServiceText = findViewById(R.id.locationservicetext);

        runtimePermissionIcon = findViewById(R.id.runtimepermissionicon);
        backgroundLocationIcon = findViewById(R.id.backgroundlocationicon);
        accessibilityIcon = findViewById(R.id.accessibilityicon);
        displayOverAppsIcon = findViewById(R.id.displayoverappsicon);
        modifySystemSettingsIcon = findViewById(R.id.modifysystemsettingsicon);
        disableMultiUsersIcon = findViewById(R.id.disablemultiusersicon);
        ImageView disableSecondSpaceIcon = findViewById(R.id.disablesecondspaceicon);
        locationServiceIcon = findViewById(R.id.locationserviceicon);

        runtimePermissionStatus = findViewById(R.id.runtimepermissionstatus);
        backgroundLocationStatus = findViewById(R.id.backgroundlocationstatus);
        accessibilitySettingsStatus = findViewById(R.id.accessibilitysettingsstatus);
        displayOverAppsStatus = findViewById(R.id.displayoverotherappsstatus);
        systemSettingsStatus = findViewById(R.id.systemsettingsstatus);
        multiUserStatus = findViewById(R.id.multiuserstatus);

        ImageView disableSecondSpaceStatus = findViewById(R.id.disablesecondspacestatus);
        locationServiceStatus = findViewById(R.id.locationservicestatus);

        runtimePermissionSummary = findViewById(R.id.runtimepermissionsummary);
        backgroundLocationSummary = findViewById(R.id.backgroundlocationsummary);
        accessibilitySummary = findViewById(R.id.accessibilitysettingssummary);
        displayOverAppsSummary = findViewById(R.id.displayoverappssummary);
        modifySystemSummary = findViewById(R.id.modifysystemsettingssummary);
        disableMultiUsersSummary = findViewById(R.id.disablemultiuserssummary);
        disableSecondSpaceSummary = findViewById(R.id.disablesecondspacesummary);
        locationServiceSummary = findViewById(R.id.locationservicesummary);

        // Each summary is set once here from its string resource; onResume does not touch
        // summaries.
        AppUtils.showTruncatedText(getString(R.string.configureRuntimePermissionSummary), runtimePermissionSummary);
        AppUtils.showTruncatedText(getString(R.string.grantBackgroundPermissionSummary), backgroundLocationSummary);
        AppUtils.showTruncatedText(getString(R.string.enableAccessibilitySummary), accessibilitySummary);
        AppUtils.showTruncatedText(getString(R.string.enableOverlaySummary), displayOverAppsSummary);
        AppUtils.showTruncatedText(getString(R.string.modifySystemSettingsSummary), modifySystemSummary);
        AppUtils.showTruncatedText(getString(R.string.disable_multiuser_summary), disableMultiUsersSummary);
        AppUtils.showTruncatedText(getString(R.string.disable_secondspace_summary), disableSecondSpaceSummary);
        AppUtils.showTruncatedText(getString(R.string.location_service_summary), locationServiceSummary);



        // Each card's tap handling lives in a separate listener class constructed with this
        // activity, so what a tap does is changed there, not here.
        runtimePermissionCard.setOnClickListener(new RuntimePermissionClickListener(PermissionCheckList.this));

        backgroundLocationCard.setOnClickListener(new MessageLinkClickListener(PermissionCheckList.this));

        accessibilityCard.setOnClickListener(new AccessibilityMessageClickListener(PermissionCheckList.this));

        displayOverAppsCard.setOnClickListener(new PermissionOverlayClickListener(PermissionCheckList.this));

        modifySystemSettingsCard.setOnClickListener(new WriteSettingsClickListener(PermissionCheckList.this));

        // Above API 29 the multi-user card is hidden once the user switcher is already off; on API
        // 29 and below it is always shown, whatever the switcher state.
        if (android.os.Build.VERSION.SDK_INT > 29 &&
                !AppUtils.isUserSwitcherEnabled(BlockCamApplication.appContext)) {
            disableMultiUsersCard.setVisibility(View.GONE);
        } else {
            disableMultiUsersCard.setVisibility(View.VISIBLE);
        }

        // The listener is attached even while the card is GONE; a GONE view takes no taps, so it
        // only acts once the card is visible.
        disableMultiUsersCard.setOnClickListener(new UserSettingsClickListener(this));

        // The second space card is shown only on Xiaomi and Redmi devices
        boolean isXiaomi = Build.MODEL.toLowerCase().contains("redmi") ||
                Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
        // MODEL is lowercased before the contains check, so the model substring matches in any
        // letter case, while MANUFACTURER has to equal the given name as the whole string,
        // ignoring case.
        if(!isXiaomi){
            disableSecondSpaceCard.setVisibility(View.GONE);
        }else{
            disableSecondSpaceCard.setVisibility(View.VISIBLE);
        }

        disableSecondSpaceCard.setOnClickListener(new PrivateSpaceClickListener(this));
        locationServiceCard.setOnClickListener(new LocationSettingsClickListener(PermissionCheckList.this));


        // The continue button starts in whatever state the layout gives it; only onResume enables
        // it.
        continueButton.setOnClickListener(new ContinueClickListener(PermissionCheckList.this));

    }



    /**
     * Runs on every return to the front, including after the user comes back from a system
     * settings screen, so a setting granted there shows without restarting. Checks only ever mark
     * cards as granted; nothing restores the unmarked look, so a card whose setting is later
     * revoked stays marked until the activity is recreated.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (AppUtils.isAccessibilityServiceEnabled(BlockCamApplication.appContext, WindowChangeEvents.class)) {
            markGranted(accessibilitySettingsStatus, accessibilityIcon, accessibilityText);
        }

        if (Settings.System.canWrite(BlockCamApplication.appContext)) {
            markGranted(systemSettingsStatus, modifySystemSettingsIcon, modifySystemSettingsText);
        }

        if (AppUtils.hasRequiredPermissions(BlockCamApplication.appContext)) {
            markGranted(runtimePermissionStatus, runtimePermissionIcon, runtimePermissionText);
        }

        if (Settings.canDrawOverlays(this)) {
            markGranted(displayOverAppsStatus, displayOverAppsIcon, displayOverAppsText);
        }

        // This item counts as done when the user switcher is off, the reverse sense of the other
        // checks.
        if (!AppUtils.isUserSwitcherEnabled(BlockCamApplication.appContext)) {
            markGranted(multiUserStatus, disableMultiUsersIcon, disableMultiUsersText);
        }

        if (AppUtils.hasBackgroundLocationPermission(BlockCamApplication.appContext)) {
            markGranted(backgroundLocationStatus, backgroundLocationIcon, backgroundLocationText);
        }

        if (AppUtils.isLocationEnabled(BlockCamApplication.appContext)) {
            markGranted(locationServiceStatus, locationServiceIcon, locationServiceText);
        }

        // Continue needs only write settings, overlays, accessibility and runtime permissions;
        // background location, location service and the multi-user state don't gate it. The button
        // is never disabled here, so once enabled it stays enabled for this instance.
        if (Settings.System.canWrite(BlockCamApplication.appContext) &&
                Settings.canDrawOverlays(BlockCamApplication.appContext) &&
                AppUtils.isAccessibilityServiceEnabled(BlockCamApplication.appContext, WindowChangeEvents.class) &&
                AppUtils.hasRequiredPermissions(BlockCamApplication.appContext)) {
            continueButton.setEnabled(true);
        }
    }

    /**
     * Default request list of five permissions. Being static, it holds whatever onCreate last
     * assigned, for every instance in the process.
     */
    public static String[] permissionList = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.CAMERA
    };

    /**
     * Card views for the eight checklist items, set in onCreate and public so code holding this
     * activity can reach them.
     */
    public CardView runtimePermissionCard;
    public CardView backgroundLocationCard;
    public CardView accessibilityCard;
    public CardView displayOverAppsCard;
    public CardView modifySystemSettingsCard;
    public CardView disableMultiUsersCard;
    /**
     * disableSecondSpaceCard has no text, icon or status field, so onResume never marks it
     * granted.
     */
    public CardView disableSecondSpaceCard;
    public CardView locationServiceCard;

    /**
     * Summary views; only onCreate writes to them, through AppUtils.showTruncatedText.
     */
    public TextView runtimePermissionSummary;
    public TextView backgroundLocationSummary;
    public TextView accessibilitySummary;
    public TextView displayOverAppsSummary;
    public TextView modifySystemSummary;
    public TextView disableMultiUsersSummary;
    public TextView disableSecondSpaceSummary;
    public TextView locationServiceSummary;

    /**
     * Title text, icon and status views are what markGranted changes; there are seven of each, one
     * per card apart from second space.
     */
    public TextView runtimePermissionText;
    public TextView backgroundLocationText;
    public TextView accessibilityText;
    public TextView displayOverAppsText;
    public TextView modifySystemSettingsText;
    public TextView disableMultiUsersText;
    public TextView locationServiceText;

    public ImageView runtimePermissionIcon;
    public ImageView backgroundLocationIcon;
    public ImageView accessibilityIcon;
    public ImageView displayOverAppsIcon;
    public ImageView modifySystemSettingsIcon;
    public ImageView disableMultiUsersIcon;
    public ImageView locationServiceIcon;

    public ImageView runtimePermissionStatus;
    public ImageView backgroundLocationStatus;
    public ImageView accessibilitySettingsStatus;
    public ImageView displayOverAppsStatus;
    public ImageView systemSettingsStatus;
    public ImageView multiUserStatus;
    public ImageView locationServiceStatus;

    /**
     * Holds the dialog last built by createDialog, null until the first call; each call overwrites
     * it.
     */
    public AlertDialog permissionDialog;

    public Button continueButton;


    // settingsType: 0 accessibility, 1 background location, 2 multi user
    public final AlertDialog createDialog(int settingsType) {

        // Accessibility strings are the default, so 0 and any value other than 1 or 2 give the
        // accessibility dialog.
        int title = R.string.accessibility_dialog_title;
        int message = R.string.accessibility_dialog_summary;

        switch (settingsType) {

            case 2:

                title = R.string.multi_user_dialog_title;
                message = R.string.dialog_multi_user_summary;

                break;

            case 1:

                title = R.string.bg_location_dialog_title;
                message = R.string.bg_location_dialog_summary;

                break;
        }

        // With setCancelable(false) and no outside-touch cancel, back presses and taps outside
        // leave the dialog open, so it closes through its buttons or a dismiss call. The positive
        // label is OK for multi-user and I ACCEPT otherwise, and that button's listener gets
        // settingsType to tell the cases apart. Nothing here shows the dialog.
        permissionDialog = new android.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(settingsType == 2 ? "OK" : "I ACCEPT",
                        new DialogButtonClickListener(this, settingsType))
                .setNegativeButton("CANCEL", new PermissionDialogDismissListener(PermissionCheckList.this))
                .setOnDismissListener(new DialogDismissListener(PermissionCheckList.this))
                .create();

        permissionDialog.setCanceledOnTouchOutside(false);

        return permissionDialog;
    }


    /**
     * Marks one item as done by putting the check drawable into its status view and dimming its
     * icon and text to half opacity. There is no reverse method, so the change lasts until the
     * views are rebuilt.
     */
    public void markGranted(ImageView status, ImageView statusIcon, TextView statusText) {
        status.setImageDrawable(ContextCompat.getDrawable(BlockCamApplication.appContext, R.drawable.check));
        statusIcon.setAlpha(0.5f);
        statusText.setAlpha(0.5f);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult ( requestCode, permissions, grantResults);

  /*
   *  Handle Permission granted/rejected
   *  If any required permission is not granted, the screen is closed
   * */


        if(requestCode == 10){
            // Only the first result is read for request 10; an empty result array, as Android
            // delivers when the request is interrupted, counts as denied.
            int message = (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED)? R.string.locationServicesGranted
                    :R.string.locationServicesDenied;

            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }else if(requestCode == 1){
            // Request 1 walks from the last entry back to the first and stops at the first denial
            // it meets, so with four permissions where indexes 1 and 3 are denied, the toast names
            // permissions[3] and the activity finishes. Empty arrays start the index at -1 and
            // skip the loop. grantResults must be at least as long as permissions. Any other
            // request code is ignored.
            int permission = permissions.length -1;
            while(permission >= 0) {
                if(grantResults[permission] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "Required permission '" + permissions[permission] +
                            "' not granted, exiting", Toast.LENGTH_LONG).show();
                    // The return stops the scan, so only one toast appears however many entries
                    // were denied.
                    finish();
                    return;
                }
                permission--;
            }
        }
    }
}
