/*
 * Builds an editable boolean settings entry. Its value is the current block-camera preference,
 * read from PrefsStore through the shared application context.
 */
package app.device;

import com.zallaren.blockcamera.BlockCamApplication;

import app.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class BlockCameraItem extends JSONObject {

    public BlockCameraItem() throws JSONException {
        put("label", "Block Camera");
        put("readOnly", "false");
        put("type", "boolean");
        put("value", PrefsStore.isBlockCamera(BlockCamApplication.appContext));
    }
}
