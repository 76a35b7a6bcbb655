package app.media;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;

/**
 * Rebuilds DrawerLayout.SavedState from a parcel. newArray supplies correctly typed arrays.
 */
public final class DrawerSavedStateCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    return new DrawerLayout.SavedState(parcel);
  }
  
  @Override
  public final Object[] newArray(int size)
  {
    return new DrawerLayout.SavedState[size];
  }
}
