/*
 * Parcelable creator that rebuilds each Group through its package-level parcel constructor and
 * allocates Group arrays.
 */
package flipboard.gui.section;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new Group(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Group[size];
    }
}
