/*
 * Builds one read-only property reporting whether multi-user switching is disabled. The
 * user-switcher check is negated, so an enabled switcher gives the label for false.
 */
package app.device;

import com.zallaren.blockcamera.BlockCamApplication;

import app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiUserDisabledProperty extends JSONObject {
    public MultiUserDisabledProperty() throws JSONException {
        this.put("label", "Disable Multi User");
        this.put("readOnly", "true");
        this.put("type", "string");
        this.put("value", AppUtils.getPermissionLabel(!AppUtils.isUserSwitcherEnabled(BlockCamApplication.appContext)));
    }
}
