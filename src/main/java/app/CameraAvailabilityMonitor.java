package app;

import android.accessibilityservice.AccessibilityService;
import android.hardware.camera2.CameraManager;

import com.zallaren.blockcamera.CameraBlockService;
import com.zallaren.blockcamera.accessibility.WindowChangeEvents;

import app.log.AppLogger;

/**
 * Tracks camera open and close through the camera2 availability callback and records the state in
 * the shared static flag on the service.
 */
public class CameraAvailabilityMonitor extends CameraManager.AvailabilityCallback {

    public final CameraBlockService service;

    public CameraAvailabilityMonitor(CameraBlockService owner) {
        this.service = owner;
    }

    @Override
    public void onCameraAvailable(String id) {
        super.onCameraAvailable(id);
        CameraBlockService.cameraInUse = false;
        AppLogger.logInfo("Camera closed...");
    }

    /**
     * The camera becoming unavailable means some app has opened it. When blocking is on, the
     * foreground app gets a back action and, 200 ms later, the home screen is shown.
     */
    @Override
    public void onCameraUnavailable(String id) {
        super.onCameraUnavailable(id);
        CameraBlockService.cameraInUse = true;
        AppLogger.logInfo("Camera Opened...");
        if (PrefsStore.isBlockCamera(CameraBlockService.instance)) {
            // Leave the camera app unless this app itself is in the foreground
            if (!WindowChangeEvents.currentPackage.equalsIgnoreCase("com.zallaren.camlock")) {
                AccessibilityService accessibilityService = WindowChangeEvents.serviceInstance;
                // The accessibility service may not be connected. In that case only the delayed
                // home launch below runs.
                if (accessibilityService != null) {
                    accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                }
                // Clearing every pending post first keeps repeated open events from stacking
                // several home launches, so only the latest one runs.
                this.service.mainHandler.removeCallbacksAndMessages(null);
                this.service.mainHandler.postDelayed(new HomeLauncher(this.service), 200L);
            }
        }

    }

}
