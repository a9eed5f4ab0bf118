package app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class AppConstants {

    /**
     * Fixed sets filled once in the static block below. Lookups are exact, case-sensitive string
     * matches.
     */
    public static final HashSet<String> cameraExemptPackages;
    public static final HashSet<String> cameraExemptActivities;

    public static String deviceNameKey = "deviceName";
    public static String nameChangeKey = "nameChangeResponse";

    static {
        new ArrayList<String>() {
            {
                add("com.oneplus.camera");
                add("com.android.chrome");
            }
        };
        cameraExemptPackages = new HashSet<String>(Arrays.asList("com.whatsapp", "net.one97.paytm"));
        cameraExemptActivities = new HashSet<String>(Arrays.asList("com.whatsapp.camera.CameraActivity", "net.one97.paytm.wallet.newdesign.activity.PaySendActivityV2"));
    }

    /**
     * Each alert type carries the label passed to its constructor. The labels differ in case and
     * spacing, so compare them exactly as given.
     */
    public enum FenceAlertType {
        GEO_FENCE_ALERT("geo-fence"),
        TIME_FENCE_ALERT("Time Fence");

        public final String label;

        FenceAlertType(String str) {
            this.label = str;
        }
    }
}
