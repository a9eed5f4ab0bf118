/*
 * Abstract Drawable base with no members; subclasses implement all drawing.
 */
package c.t.a.a;

import android.graphics.drawable.Drawable;

public abstract class VectorDrawableCommon extends Drawable {

}
