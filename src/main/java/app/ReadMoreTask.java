/*
 * Shortens a TextView's text to about two lines followed by "...more". The span on "more" expands
 * the text again. It is posted to the view from AppUtils.showTruncatedText so the layout exists
 * when it runs. The task itself is passed to MoreLinkSpan, which later reads its text and view
 * fields.
 */
package app;

import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import app.log.AppLogger;

public final class ReadMoreTask implements Runnable {

    public final TextView textView;
    public final String text;

    public ReadMoreTask(TextView textView, String text, int colorRes) {
        this.textView = textView;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            Layout layout = textView.getLayout();
            // With more than two lines, the cut is 8 characters before the visible end of the
            // second line. For example, an end at 60 keeps 52 characters, then "...more" is added.
            // A null layout or an invalid position throws, and the error is logged below.
            int endPosition = layout.getLineVisibleEnd(layout.getLineCount() > 2 ? 1 : 2) - 8;
            SpannableString spannableString = new SpannableString(text.substring(0, Math.min(endPosition, text.length())) + "...more");
            // The span covers only the last 4 characters, "more", and not the dots.
            spannableString.setSpan(new MoreLinkSpan(this), spannableString.length() - 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }catch (Exception e){
            AppLogger.logInfo("Exception in getline visible end");
            AppLogger.logException(e);
        }
    }
}
