/*
 * Static wrappers that obtain an AccessibilityRecord and set its from-index, to-index, item count
 * and scrollable flag, passing the record around typed as Object.
 */
package app.media;

import android.view.accessibility.AccessibilityRecord;

class AccessibilityRecordHelper
{
  public static Object obtain()
  {
    return AccessibilityRecord.obtain();
  }
  
  /**
   * Every setter casts its argument back to AccessibilityRecord, so passing any other object
   * throws ClassCastException.
   */
  public static void setFromIndex(Object record, int fromIndex)
  {
    ((AccessibilityRecord)record).setFromIndex(fromIndex);
  }
  
  public static void setItemCount(Object record, int itemCount)
  {
    ((AccessibilityRecord)record).setItemCount(itemCount);
  }
  
  public static void setScrollable(Object record, boolean scrollable)
  {
    ((AccessibilityRecord)record).setScrollable(scrollable);
  }
  
  public static void setToIndex(Object record, int toIndex)
  {
    ((AccessibilityRecord)record).setToIndex(toIndex);
  }
}
