package c.t.a.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;

/**
 * Drawable that draws nothing and ignores alpha and color filters.
 */
public class b_2 extends a {

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN, not a real opacity value.
        return 0;
    }
}
