package c.u;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

/**
 * Parcel-backed reader and writer where each field is framed by a size int and an id int.
 */
public class VersionedParcelParcel extends VersionedParcel {

    public final Parcel parcel;
    public final int offset;
    public final int end;
    public final String prefix;
    /**
     * Maps each field id to the parcel position of its size slot, so closeField can go back and
     * fill it in.
     */
    public final SparseIntArray positionLookup;
    /**
     * The id of the field being written. It is -1 before the first setOutputField, and closeField
     * does nothing then.
     */
    public int currentField;
    public int nextRead;
    public int fieldId;

    public VersionedParcelParcel(final Parcel parcel) {
        // Covers the parcel from its current position up to its data size, with fresh method and
        // class caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
             new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    /**
     * Reading begins at startOffset and stops at endOffset; nextRead is the next field header to read,
     * fieldId the id of the last header read, with -1 meaning none yet.
     */
    public VersionedParcelParcel(final Parcel parcel, final int startOffset, final int endOffset, final String prefix,
               final ArrayMap<String, Method> readCache, final ArrayMap<String, Method> writeCache,
               final ArrayMap<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.positionLookup = new SparseIntArray();
        this.currentField = -1;
        this.nextRead = 0;
        this.fieldId = -1;
        this.parcel = parcel;
        this.offset = startOffset;
        this.end = endOffset;
        // Header scanning starts at startOffset. The 0 set above is only a default.
        this.nextRead = startOffset;
        this.prefix = prefix;
    }

    @Override
    public VersionedParcel createSubParcel() {
        // The child starts at the current position and ends where the parent's next field starts,
        // or at the parent's end if no field has been read yet. The prefix gains two spaces per
        // nesting level.
        return new VersionedParcelParcel(this.parcel, this.parcel.dataPosition(),
                       (this.nextRead == this.offset) ? this.end : this.nextRead,
                       this.prefix + "  ",
                       this.mReadCache, this.mWriteCache, this.mParcelizerCache);
    }

    @Override
    public void closeField() {
        // Goes back and fills in the size slot of the open field with its byte length, counting
        // the size and id ints. For example, a field started at 100 with the position now at 120
        // stores 20 at 100. The write position is then restored.
        if (this.currentField >= 0) {
            final int n = this.positionLookup.get(this.currentField);
            final int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(n);
            this.parcel.writeInt(dataPosition - n);
            this.parcel.setDataPosition(dataPosition);
        }
    }

    @Override
    public void setOutputField(final int n) {
        // Closes the previous field before opening a new one, so every field gets its length.
        this.closeField();
        this.currentField = n;
        this.positionLookup.put(n, this.parcel.dataPosition());
        // Placeholder size, overwritten by closeField() once the field's length is known.
        this.parcel.writeInt(0);
        // The id follows the size slot, and readField reads the pair in this same order.
        this.parcel.writeInt(n);
    }

    @Override
    public boolean readBoolean() {
        // Any nonzero int reads as true, which matches the 1 or 0 that writeBoolean writes.
        return this.parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        final int int1 = this.parcel.readInt();
        // A negative length stands for a null array and matches the -1 that writeByteArray writes.
        if (int1 < 0) {
            return null;
        }
        final byte[] array = new byte[int1];
        // Parcel.readByteArray reads its own length prefix and throws if it differs from int1, so
        // both stored counts must agree.
        this.parcel.readByteArray(array);
        return array;
    }

    @Override
    public CharSequence readCharSequence() {
        // Reads the format that TextUtils.writeToParcel produces in writeCharSequence.
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    @Override
    public boolean readField(final int n) {
        // Walks the field headers (size, id) until the requested field id is reached
        while (true) {
            // At the end of the range, the answer depends only on whether the last header read
            // matches.
            if (this.nextRead >= this.end) {
                return this.fieldId == n;
            }
            if (this.fieldId == n) {
                return true;
            }
            // Ids are compared as strings, so 10 sorts before 9. Reading stops early once the
            // current id sorts past the requested one.
            if (String.valueOf(this.fieldId).compareTo(String.valueOf(n)) > 0) {
                return false;
            }
            // Each step seeks to the next header. After a match, the read position sits just past
            // the id, at the field's first value.
            this.parcel.setDataPosition(this.nextRead);
            final int fieldSize = this.parcel.readInt();
            this.fieldId = this.parcel.readInt();
            // Jumps to the next header. The size includes the header itself, as closeField() counts it.
            this.nextRead += fieldSize;
        }
    }

    @Override
    public int readInt() {
        return this.parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        // Uses this class's loader so that app Parcelable classes can be resolved.
        return this.parcel.readParcelable(VersionedParcelParcel.class.getClassLoader());
    }

    @Override
    public String readString() {
        return this.parcel.readString();
    }

    @Override
    public void writeBoolean(final boolean b) {
        // A boolean takes a full int: 1 for true, 0 for false.
        this.parcel.writeInt(b ? 1 : 0);
    }

    @Override
    public void writeByteArray(final byte[] array) {
        if (array != null) {
            // The length is written twice: once by this int and once by Parcel.writeByteArray's
            // own prefix. readByteArray expects both.
            this.parcel.writeInt(array.length);
            this.parcel.writeByteArray(array);
        }
        else {
            this.parcel.writeInt(-1);
        }
    }

    @Override
    public void writeCharSequence(final CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.parcel, 0);
    }

    @Override
    public void writeInt(final int n) {
        this.parcel.writeInt(n);
    }

    @Override
    public void writeParcelable(final Parcelable parcelable) {
        // Flags 0 means no PARCELABLE_WRITE_RETURN_VALUE.
        this.parcel.writeParcelable(parcelable, 0);
    }

    @Override
    public void writeString(final String s) {
        this.parcel.writeString(s);
    }

    @Override
    public void writeByteArray(final byte[] array, final int offset, final int length) {
        if (array != null) {
            // Only length bytes starting at offset are written, so the stored length is length,
            // not array.length.
            this.parcel.writeInt(length);
            this.parcel.writeByteArray(array, offset, length);
        }
        else {
            this.parcel.writeInt(-1);
        }
    }

    @Override
    public void writeLong(final long n) {
        this.parcel.writeLong(n);
    }

    @Override
    public void writeFloat(final float n) {
        this.parcel.writeFloat(n);
    }

    @Override
    public void writeDouble(final double n) {
        this.parcel.writeDouble(n);
    }

    @Override
    public void writeStrongBinder(final IBinder binder) {
        this.parcel.writeStrongBinder(binder);
    }

    @Override
    public void writeStrongInterface(final IInterface iInterface) {
        this.parcel.writeStrongInterface(iInterface);
    }

    @Override
    public void writeBundle(final Bundle bundle) {
        this.parcel.writeBundle(bundle);
    }

    @Override
    public long readLong() {
        return this.parcel.readLong();
    }

    @Override
    public float readFloat() {
        return this.parcel.readFloat();
    }

    @Override
    public double readDouble() {
        return this.parcel.readDouble();
    }

    @Override
    public IBinder readStrongBinder() {
        return this.parcel.readStrongBinder();
    }

    @Override
    public Bundle readBundle() {
        // Classes inside the bundle are resolved with this object's class loader.
        return this.parcel.readBundle(getClass().getClassLoader());
    }
}
