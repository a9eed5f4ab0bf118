/*
 * A clickable "less" link shown after the full text. Tapping it hands the stored text and view
 * back to AppUtils.showTruncatedText, which cuts the text down to the "...more" form again. It is
 * drawn in black with no underline.
 */
package app;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zallaren.blockcamera.BlockCamApplication;
import com.zallaren.camlock.R;

public final class LessLinkSpan extends ClickableSpan {

    public final String text;
    public final TextView textView;

    public LessLinkSpan(String text, TextView textView, int colorRes) {
        this.text = text;
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        AppUtils.showTruncatedText(text, textView);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
        // The color comes from the application context's resources and theme, not from the
        // constructor argument.
        textPaint.setColor(BlockCamApplication.appContext.getResources().getColor(R.color.black, BlockCamApplication.appContext.getTheme()));
    }
}
