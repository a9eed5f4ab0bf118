package c.u;

import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Base of the field-framed parcel reader and writer b_2: holds its three caches and names the
 * operations it implements.
 */
public abstract class a {

    public final ArrayMap<String, Method> a_4;
    public final ArrayMap<String, Method> b;
    public final ArrayMap<String, Class> c;

    public a(final ArrayMap<String, Method> read, final ArrayMap<String, Method> write,
             final ArrayMap<String, Class> parcelizer) {
        this.a_4 = read;
        this.b = write;
        this.c = parcelizer;
    }

    public abstract void a();

    public abstract a b();

    public abstract boolean f();

    public abstract byte[] g();

    public abstract CharSequence h();

    public abstract boolean i(int n);

    public abstract int j();

    public abstract <T extends Parcelable> T l();

    public abstract String n();

    public abstract void p(int n);

    public abstract void q(boolean b);

    public abstract void r(byte[] array);

    public abstract void s(CharSequence charSequence);

    public abstract void t(int n);

    public abstract void u(Parcelable parcelable);

    public abstract void v(String s);
}
