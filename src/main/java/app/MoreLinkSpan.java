/*
 * A clickable "more" link at the end of shortened text. On tap it reads the full text and the view
 * from the ReadMoreTask that created it, shows the whole text with " less" appended, and puts a
 * LessLinkSpan over that word.
 */
package app;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.log.AppLogger;
import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.camlock.R;

public class MoreLinkSpan extends ClickableSpan {

    public final ReadMoreTask readMoreTask;

    public MoreLinkSpan(ReadMoreTask readMoreTask) {
        this.readMoreTask = readMoreTask;
    }

    @Override
    public void onClick(View view) {
        String str = readMoreTask.text;
        TextView textView = readMoreTask.textView;
        try {
            SpannableString spannableString = new SpannableString(str + " less");
            // "less" is the last 4 characters. Tapping it runs LessLinkSpan, which shortens the text
            // again, so the two spans toggle between the short and full forms.
            spannableString.setSpan(new LessLinkSpan(str, textView, R.color.black), spannableString.length() - 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            // Without LinkMovementMethod the TextView would not pass touches on to the clickable
            // span.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
        textPaint.setColor(BlockCamApplication.appContext.getResources().getColor(R.color.black, BlockCamApplication.appContext.getTheme()));
    }
}
