/*
 * Click handler for the checklist's continue button. It sets up log storage, records true under
 * "continueClicked", then opens LoginPage at the root of a fresh task and closes the checklist's
 * own task.
 */
package app.permission.listeners;

import android.content.Intent;
import android.view.View;

import com.zallaren.blockcamera.ui.LoginPage;
import com.zallaren.blockcamera.ui.PermissionCheckList;

import java.util.Objects;

import app.PrefsStore;
import app.log.LogStorage;

public final class ContinueClickListener implements View.OnClickListener {
    public final PermissionCheckList permissionList;

    @Override
    public final void onClick(View view) {
        PermissionCheckList activity = this.permissionList;
        Objects.requireNonNull(activity);
        LogStorage.init();
        PrefsStore.putBoolean("continueClicked", true);
        Intent intent = new Intent(activity, LoginPage.class);
        // NEW_TASK with CLEAR_TASK clears the current task, so pressing back on the login page
        // cannot return to the checklist; finishAndRemoveTask also drops the checklist from
        // recents.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finishAndRemoveTask();
    }

    public ContinueClickListener(final PermissionCheckList permissionCheckList) {
        super();
        this.permissionList = permissionCheckList;
    }
}
