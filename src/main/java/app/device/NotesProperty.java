/*
 * Builds one editable string property labelled Notes whose value is the stored employee id.
 */
package app.device;

import com.zallaren.blockcamera.BlockCamApplication;

import app.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotesProperty extends JSONObject {
    public NotesProperty() throws JSONException {
        this.put("label", "Notes");
        this.put("readOnly", "false");
        this.put("type", "string");
        this.put("value", PrefsStore.getEmpId(BlockCamApplication.appContext));
        this.put("SUREMDM_PROPERTY", "Notes");
    }
}
