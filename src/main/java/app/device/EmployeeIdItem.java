/*
 * Builds a read-only string settings entry showing the stored employee or visitor ID.
 */
package app.device;

import com.zallaren.blockcamera.BlockCamApplication;

import app.AppUtils;
import app.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmployeeIdItem extends JSONObject {

    public EmployeeIdItem() throws JSONException {
        put("label", "Employee/Visitor ID");
        put("readOnly", "true");
        put("type", "string");
        // The ID is read from PrefsStore twice. A blank stored value is shown as "N/A" instead.
        put("value", AppUtils.isBlank(PrefsStore.getEmpId(BlockCamApplication.appContext))? "N/A" : PrefsStore.getEmpId(BlockCamApplication.appContext));
    }

}
