package app;

import android.content.Context;
import android.location.LocationManager;

import com.zallaren.blockcamera.BlockCamApplication;

import app.log.AppLogger;

/**
 * Removes the same shared listener that LocationStarter registers. Both must use that one
 * instance, or the updates keep running.
 */
public final class LocationStopper implements Runnable {

    public static final LocationStopper INSTANCE = new LocationStopper();

    @Override
    public final void run() {
        try {
            ((LocationManager) BlockCamApplication.appContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(AppUtils.emptyLocationListener);
        }
        catch (Exception exp) {
            AppLogger.logException(exp);
        }
    }
}
