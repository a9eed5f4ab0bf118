/*
 * Builds one read-only property reporting whether the app may modify system settings, using
 * Settings.System.canWrite, which is available from API 23.
 */
package app.device;

import android.provider.Settings;

import com.zallaren.blockcamera.BlockCamApplication;

import app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SystemSettingsWriteProperty extends JSONObject {
    public SystemSettingsWriteProperty() throws JSONException {
        this.put("label", "Allow Modification of System Settings");
        this.put("readOnly", "true");
        this.put("type", "string");
        this.put("value", AppUtils.getPermissionLabel(Settings.System.canWrite(BlockCamApplication.appContext)));
    }
}
