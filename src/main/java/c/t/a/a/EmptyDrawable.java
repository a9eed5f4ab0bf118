/*
 * A drawable that paints nothing and ignores alpha and colour-filter changes. It reports its
 * opacity as unknown.
 */
package c.t.a.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;

public class EmptyDrawable extends VectorDrawableCommon {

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
        return PixelFormat.UNKNOWN;
    }
}
