/*
 * Click handler on the getting-started screen that reads the EULA.txt asset line by line into one
 * string. It then shows that text in a terms dialog with Accept and Deny buttons that cannot be
 * cancelled. The dialog is stored on the activity as acceptDialog, and the attached
 * GetStartedDismissListener later clears that field and calls onResume.
 */
package app.permission.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.zallaren.blockcamera.ui.GetStarted;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

public final class ShowEulaClickListener implements View.OnClickListener {
    public final GetStarted activity;

    @Override
    public final void onClick(View view) {
        GetStarted getStarted = this.activity;
        Objects.requireNonNull(getStarted);
        BufferedReader bufferedReader = null;
        String str;
        try {
            // 8192 is the reader's buffer size in characters.
            bufferedReader = new BufferedReader(new InputStreamReader(getStarted.getAssets().open("EULA.txt")), 8192);
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
                // readLine strips line endings, so each line is rejoined with a newline. For
                // example, two lines "a" and "b" become "a\nb\n".
                sb.append('\n');
            }
            str = sb.toString();
        } catch (IOException e) {
            // a missing or unreadable EULA shows an empty message
            str = "";
        } finally {
            // Closing happens in finally, so the asset stream is released after both success and
            // an IOException. A failure to close is ignored because the text is already built.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        // setCancelable(false) stops the back key from dismissing the dialog, so the user has to
        // choose Accept or Deny.
        AlertDialog.Builder builder = new AlertDialog.Builder(getStarted).setTitle("CAMLOCK-TERMS OF USE").setCancelable(false).setMessage(str).setPositiveButton("Accept", new AcceptedClickListener(getStarted, getStarted)).setNegativeButton("Deny", new DeniedClickListener(getStarted)).setOnDismissListener(new GetStartedDismissListener(getStarted));
        getStarted.acceptDialog = builder.create();
        getStarted.acceptDialog.setCanceledOnTouchOutside(false);
        getStarted.acceptDialog.show();
    }

    public ShowEulaClickListener(GetStarted getStarted) {
        this.activity = getStarted;
    }
}
