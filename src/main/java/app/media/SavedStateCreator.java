/*
 * Parcelable creator that rebuilds Fragment.SavedState through the support library's own CREATOR,
 * and creates arrays typed as Fragment.SavedState[].
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public final class SavedStateCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return Fragment.SavedState.CREATOR.createFromParcel(parcel);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new Fragment.SavedState[size];
    }
}
