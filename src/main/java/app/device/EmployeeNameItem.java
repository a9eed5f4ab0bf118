/*
 * Builds a read-only string settings entry showing the stored employee or visitor name.
 */
package app.device;

import com.zallaren.blockcamera.BlockCamApplication;

import app.AppUtils;
import app.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmployeeNameItem extends JSONObject {

    public EmployeeNameItem() throws JSONException {
        put("label", "Employee/Visitor Name");
        put("readOnly", "true");
        put("type", "string");
        // The name is read from PrefsStore twice. A blank stored value is shown as "N/A" instead.
        put("value", AppUtils.isBlank(PrefsStore.getEmpName(BlockCamApplication.appContext))? "N/A" : PrefsStore.getEmpName(BlockCamApplication.appContext));
    }

}
