/*
 * Parcelable creator that forwards both methods to the CREATOR of the support library's
 * FragmentManagerState, which is looked up once by reflection when this class loads.
 */
package app.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

public final class FragmentManagerStateCreator implements Parcelable.Creator
{
    // FragmentManagerState is not public in the support library, so its own CREATOR is looked up by name.
    private static final Parcelable.Creator CREATOR;

    static
    {
        try
        {
            Field field = Class.forName("android.support.v4.app.FragmentManagerState").getField("CREATOR");
            field.setAccessible(true);
            CREATOR = (Parcelable.Creator) field.get(null);
        }
        catch (ReflectiveOperationException e)
        {
            // A failed lookup aborts class initialization, so the first use of this class throws
            // instead of giving back a creator that cannot work.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return CREATOR.createFromParcel(parcel);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return CREATOR.newArray(size);
    }
}
