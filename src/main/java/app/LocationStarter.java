package app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.zallaren.blockcamera.BlockCamApplication;

import app.log.AppLogger;

/**
 * Starts GPS updates through the shared empty listener. It does nothing without fine location
 * permission.
 */
public final class LocationStarter implements Runnable {

    public static final LocationStarter INSTANCE = new LocationStarter();

    @Override
    public final void run() {
        // Failures are logged, not thrown, so the caller's thread keeps running.
        try {
            LocationManager locationManager = (LocationManager) BlockCamApplication.appContext.getSystemService(Context.LOCATION_SERVICE);
            if (ContextCompat.checkSelfPermission(BlockCamApplication.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Updates come at most every 120000 ms (2 minutes) and only after a move of 100 m.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 120000L, 100.0F, AppUtils.emptyLocationListener);
            }
        }
        catch (Exception exp) {
            AppLogger.logException(exp);
        }
    }
}
