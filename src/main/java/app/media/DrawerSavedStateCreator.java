package app.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

/**
 * Rebuilds DrawerLayout.SavedState from a parcel. newArray supplies correctly typed arrays.
 */
public final class DrawerSavedStateCreator
  implements Parcelable.Creator
{
  // DrawerLayout.SavedState is protected in the support library, so its own CREATOR is looked up by name.
  private static final Parcelable.Creator CREATOR;

  static
  {
    try
    {
      Field field = Class.forName("android.support.v4.widget.DrawerLayout$SavedState").getField("CREATOR");
      CREATOR = (Parcelable.Creator) field.get(null);
    }
    catch (ReflectiveOperationException e)
    {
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
