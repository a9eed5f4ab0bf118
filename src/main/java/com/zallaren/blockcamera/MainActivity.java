/*
 * Home screen that routes the user through setup and then shows device status. onResume sends the
 * user to the first unfinished step (terms, permission checklist, login, employee details) and
 * finishes itself. Once all steps are done, it starts CameraBlockService if it is not running and
 * shows the device name. The sync button publishes device data over MQTT and refreshes the status.
 * The scan button opens a barcode scanner once a cipher key has been received, and
 * onActivityResult decrypts the scan with the stored key and, if its timestamp is recent, writes
 * the blockCamera and hardenInstall preferences.
 */
package com.zallaren.blockcamera;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zallaren.blockcamera.ui.EmployeeDetailsPage;
import com.zallaren.blockcamera.ui.GetStarted;
import com.zallaren.blockcamera.ui.LoginPage;
import com.zallaren.blockcamera.ui.PermissionCheckList;
import com.zallaren.camlock.R;

import app.AppUtils;
import app.EncryptDecrypt;
import app.KeystoreCipher;
import app.PrefsStore;
import app.SettingsOpener;
import app.device.DeviceJobProcessor;
import app.device.MqttConnector;
import app.log.AppLogger;
import app.storage.CipherDatabase;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    /**
     * Created on the first scan click and reused for later scans.
     */
    public IntentIntegrator scanner;

    /**
     * Views are kept in static fields, assigned in onCreate, so the static updateConnectionStatus
     * can reach them without an activity reference.
     */
    public static TextView connectionStatusView;
    public static ImageView connectionDot;

    public static TextView deviceNameView;
    public static ImageView connectionIcon;
    public static LinearLayout connectionBackground;
    public static Button settingsButton;
    public static Button syncButton;
    /**
     * Set true in onCreate, onResume and onRestart, and false in onPause and onStop. It keeps
     * updateConnectionStatus from touching the views of a hidden activity.
     */
    public static boolean isVisible = false;

    public static Button scanButton;

    /**
     * Returns at once when the activity is not visible. Otherwise it reads the stored connection
     * state and repaints the banner. Online shows the online colours and disables the sync button
     * at half opacity; offline shows the offline colours and re-enables it at full opacity.
     */
    public static void updateConnectionStatus(Context context) {
        if (!isVisible) {
            return;
        }
        boolean isDeviceOnline = PrefsStore.isConnected(context);
        if (isDeviceOnline) {
            connectionBackground.setBackgroundColor(context.getColor(R.color.connectionStatusBGColorOnline));
            connectionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.online_icon));
            connectionStatusView.setText(R.string.online);
            connectionStatusView.setTextColor(context.getColor(R.color.connectionStatusTextColorOnline));
            connectionDot.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.greendot));
            syncButton.setAlpha(.5f);
            syncButton.setEnabled(false);
        } else {
            // The offline background is a fixed colour with alpha 51 of 255, roughly 20% opaque,
            // instead of a colour resource.
            connectionBackground.setBackgroundColor(Color.argb(51, 145, 56, 49));
            connectionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.offline_icon));
            connectionStatusView.setText(R.string.offline);
            connectionStatusView.setTextColor(context.getColor(R.color.connectionStatusTextColorOffline));
            connectionDot.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.red_dot));
            syncButton.setAlpha(1f);
            syncButton.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        try {
            // parseActivityResult returns null when the request code is not the scanner's, which
            // leads to the "Nothing scanned" toast. A scan the user cancels gives a result with
            // null contents, and nothing happens.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if (result != null) {
                if (result.getContents() != null) {
                    result.getFormatName().toString();
                    String contents = result.getContents();
                    String cipherKeyStr = null;
                    CipherDatabase.getInstance(BlockCamApplication.appContext);
                    SQLiteOpenHelper dbHelper = CipherDatabase.getInstance(this);
                    try {
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        // Every row of the cipher table is read, and the key in the last row wins.
                        // If the query throws, cipherKeyStr stays null.
                        Cursor cursor = db.query("CamLockCipher", new String[]{"cipher_key"}, null, null, null, null, null);

                        if (cursor.moveToFirst()) {
                            do {
                                cipherKeyStr = cursor.getString(0);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    KeystoreCipher keystoreCipher = new KeystoreCipher();
                    // The stored key is itself encrypted; KeystoreCipher recovers it before it is
                    // used on the scanned contents.
                    String cipherKey = keystoreCipher.decrypt(cipherKeyStr, this);


                    String decryptedMessage = EncryptDecrypt.decrypt(contents, cipherKey);
                    // The decrypted text holds three ;-separated fields: the camera flag, the
                    // install flag and a timestamp in epoch milliseconds. A flag reads as true
                    // only for "true", ignoring case. Fewer fields or a non-numeric timestamp
                    // throw, and the outer catch shows "Incorrect QR code".
                    String[] adminKeyArr = decryptedMessage.split(";");


                    boolean blockCam = Boolean.valueOf(adminKeyArr[0].trim());
                    boolean hardenInstall = Boolean.valueOf(adminKeyArr[1].trim());
                    Long timeStamp = Long.valueOf(adminKeyArr[2].trim());


                    // For example, a timestamp 10000 ms before now gives diff 10000, inside the
                    // 15000 ms window, so the settings apply. A code from 20 s ago is ignored
                    // without any message.
                    long diff = System.currentTimeMillis() - timeStamp;
                    long second = diff;

                    boolean withinFifteenSec = (second <= 15000);

                    if (withinFifteenSec) {
                        AppLogger.logInfo("Disabling the App Enforcement through scan ");
                        AppLogger.logInfo("Block camera " + blockCam);
                        AppLogger.logInfo("Harden Install " + hardenInstall);

                        // A toast appears only for a value that actually changes. Both preferences
                        // are then written either way.
                        if (PrefsStore.isBlockCamera(this) != blockCam) {
                            AppUtils.showToast(this, 0, blockCam);
                        }
                        if (PrefsStore.isHardenInstall(this) != hardenInstall) {
                            AppUtils.showToast(this, 1, hardenInstall);
                        }

                        PrefsStore.putBoolean("blockCamera", blockCam);
                        PrefsStore.putBoolean("hardenInstall", hardenInstall);
                    }
                }
            } else {
                Toast.makeText(this, "Nothing scanned", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(BlockCamApplication.appContext, "Incorrect QR code", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;

        MainActivity.updateConnectionStatus(this);
        Intent intent;

        // Each gate opens its setup screen and finishes this activity, so the order of these
        // checks is the order in which the user completes the steps. The service starts only after
        // all four pass.
        boolean iseula_accepted = PrefsStore.getBoolean("iseula_accepted", false);
        if (!iseula_accepted) {
            intent = new Intent(this, GetStarted.class);
            startActivity(intent);
            finish();
            return;
        }

        boolean permissionsAccepted = PrefsStore.isContinueClicked(this);
        if (!permissionsAccepted) {
            intent = new Intent(this, PermissionCheckList.class);
            startActivity(intent);
            finish();
            return;
        }

        boolean loginDone = PrefsStore.isLoginDone(this);
        if (!loginDone) {
            intent = new Intent(this, LoginPage.class);
            startActivity(intent);
            finish();
            return;
        }

        String empId = PrefsStore.getEmpId(BlockCamApplication.appContext);
        if (AppUtils.isBlank(empId)) {
            intent = new Intent(this, EmployeeDetailsPage.class);
            startActivity(intent);
            finish();
            return;
        }

        // Start Camera block service if it is not running.
        if (!CameraBlockService.isRunning()) {
            Intent serviceIntent = new Intent(this, CameraBlockService.class);
            // From Android O a service started this way must call startForeground soon after
            // starting, which CameraBlockService does in onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }

        // Here the name comes from DeviceJobProcessor, while onCreate and the sync button read it
        // from PrefsStore.
        deviceNameView.setText(DeviceJobProcessor.getDeviceName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVisible = true;
        setContentView(R.layout.home_page);
        syncButton = findViewById(R.id.syncnow);
        settingsButton = findViewById(R.id.settings);
        connectionIcon = findViewById(R.id.connectionimage);
        connectionStatusView = findViewById(R.id.connectionStatus);
        deviceNameView = findViewById(R.id.deviceName);
        scanButton = findViewById(R.id.scanqr);
        connectionBackground = findViewById(R.id.connectionBackground);
        connectionDot = findViewById(R.id.connectiondot);

        // requireNonNull throws if the theme supplies no action bar, so this screen's theme must
        // include one.
        androidx.appcompat.app.ActionBar ab = Objects.requireNonNull(this.getSupportActionBar());
        ab.hide();

        deviceNameView.setText(PrefsStore.getDeviceName(BlockCamApplication.appContext));

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status refresh right after this reads whatever connection state is stored at
                // that moment.
                MqttConnector.publishThingData(true);
                deviceNameView.setText(PrefsStore.getDeviceName(BlockCamApplication.appContext));
                MainActivity.updateConnectionStatus(BlockCamApplication.appContext);
            }
        });

        settingsButton.setOnClickListener(new SettingsOpener(this));


        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Check for cipher key availability
                    boolean isCipherExists = PrefsStore.getBoolean("iscipherkeyreceived", false);
                    // Scanning waits until a cipher key has been received, since onActivityResult
                    // needs it to decrypt the code.
                    if (isCipherExists) {
                        if (scanner == null) {
                            scanner = new IntentIntegrator(MainActivity.this);
                        }
                        scanner.addExtra("PROMPT_MESSAGE", "Scan");
                        scanner.addExtra("BEEP_ENABLED", true);
                        scanner.addExtra("SCAN_CAMERA_ID", 0);
                        scanner.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                        scanner.addExtra("SCAN_ORIENTATION_LOCKED", true);
                        scanner.addExtra("BARCODE_IMAGE_ENABLED", true);
                        // Launch the QR scanner
                        scanner.initiateScan();
                    } else {
                        Toast.makeText(MainActivity.this, "Setting up the agent. Try scanning after 30s.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        isVisible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
    }
}
