package c.u;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

/**
 * Parcel-backed reader and writer where each field is framed by a size int and an id int.
 */
public class b_2 extends a {

    public final Parcel e_3;
    public final int f;
    public final int g;
    public final String h;
    public final SparseIntArray d;
    public int i;
    public int j;
    public int k;

    public b_2(final Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
             new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    /**
     * Reading begins at startOffset and stops at endOffset; j is the next field header to read, k
     * the id of the last header read, with -1 meaning none yet.
     */
    public b_2(final Parcel parcel, final int startOffset, final int endOffset, final String prefix,
               final ArrayMap<String, Method> parcelizerCache, final ArrayMap<String, Method> readCache,
               final ArrayMap<String, Class> writeCache) {
        super(parcelizerCache, readCache, writeCache);
        this.d = new SparseIntArray();
        this.i = -1;
        this.j = 0;
        this.k = -1;
        this.e_3 = parcel;
        this.f = startOffset;
        this.g = endOffset;
        this.j = startOffset;
        this.h = prefix;
    }

    @Override
    public a b() {
        // The child starts at the current position and ends where the parent's next field starts,
        // or at the parent's end if no field has been read yet. The prefix gains two spaces per
        // nesting level.
        return new b_2(this.e_3, this.e_3.dataPosition(),
                       (this.j == this.f) ? this.g : this.j,
                       this.h + "  ",
                       this.a_4, this.b, this.c);
    }

    @Override
    public void a() {
        // Goes back and fills in the size slot of the open field with its byte length, counting
        // the size and id ints. For example, a field started at 100 with the position now at 120
        // stores 20 at 100. The write position is then restored.
        if (this.i >= 0) {
            final int n = this.d.get(this.i);
            final int dataPosition = this.e_3.dataPosition();
            this.e_3.setDataPosition(n);
            this.e_3.writeInt(dataPosition - n);
            this.e_3.setDataPosition(dataPosition);
        }
    }

    @Override
    public void p(final int n) {
        // Closes the previous field before opening a new one, so every field gets its length.
        this.a();
        this.i = n;
        this.d.put(n, this.e_3.dataPosition());
        // Placeholder size, overwritten by a() once the field's length is known.
        this.e_3.writeInt(0);
        this.e_3.writeInt(n);
    }

    @Override
    public boolean f() {
        return this.e_3.readInt() != 0;
    }

    @Override
    public byte[] g() {
        final int int1 = this.e_3.readInt();
        // A negative length stands for a null array and matches the -1 that r writes.
        if (int1 < 0) {
            return null;
        }
        final byte[] array = new byte[int1];
        this.e_3.readByteArray(array);
        return array;
    }

    @Override
    public CharSequence h() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.e_3);
    }

    @Override
    public boolean i(final int n) {
        // Walks the field headers (size, id) until the requested field id is reached
        while (true) {
            // At the end of the range, the answer depends only on whether the last header read
            // matches.
            if (this.j >= this.g) {
                return this.k == n;
            }
            if (this.k == n) {
                return true;
            }
            // Ids are compared as strings, so 10 sorts before 9. Reading stops early once the
            // current id sorts past the requested one.
            if (String.valueOf(this.k).compareTo(String.valueOf(n)) > 0) {
                return false;
            }
            this.e_3.setDataPosition(this.j);
            final int fieldSize = this.e_3.readInt();
            this.k = this.e_3.readInt();
            // Jumps to the next header. The size includes the header itself, as a() counts it.
            this.j += fieldSize;
        }
    }

    @Override
    public int j() {
        return this.e_3.readInt();
    }

    @Override
    public <T extends Parcelable> T l() {
        // Uses this class's loader so that app Parcelable classes can be resolved.
        return this.e_3.readParcelable(b_2.class.getClassLoader());
    }

    @Override
    public String n() {
        return this.e_3.readString();
    }

    @Override
    public void q(final boolean b) {
        this.e_3.writeInt(b ? 1 : 0);
    }

    @Override
    public void r(final byte[] array) {
        if (array != null) {
            this.e_3.writeInt(array.length);
            this.e_3.writeByteArray(array);
        }
        else {
            this.e_3.writeInt(-1);
        }
    }

    @Override
    public void s(final CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.e_3, 0);
    }

    @Override
    public void t(final int n) {
        this.e_3.writeInt(n);
    }

    @Override
    public void u(final Parcelable parcelable) {
        this.e_3.writeParcelable(parcelable, 0);
    }

    @Override
    public void v(final String s) {
        this.e_3.writeString(s);
    }
}
