/*
 * Builds one editable property whose value is the boolean from PrefsStore.isHardenInstall. It is
 * typed boolean rather than string.
 */
package app.device;

import com.zallaren.blockcamera.BlockCamApplication;

import app.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class UninstallationProperty extends JSONObject {
    public UninstallationProperty() throws JSONException {
        this.put("label", "CamLock Agent Uninstallation");
        this.put("readOnly", "false");
        this.put("type", "boolean");
        this.put("value", PrefsStore.isHardenInstall(BlockCamApplication.appContext));
    }
}
