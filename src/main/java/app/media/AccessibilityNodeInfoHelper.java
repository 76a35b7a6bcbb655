/*
 * Static helpers that take an accessibility node as a plain Object, cast it to
 * AccessibilityNodeInfo and forward each call to the matching getter or setter for visibility to
 * the user, movement granularities and accessibility focus. Passing any other type fails with a
 * ClassCastException.
 */
package app.media;

import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityNodeInfoHelper {
  public static boolean isVisibleToUser2(Object info) {
    return ((AccessibilityNodeInfo) info).isVisibleToUser();
  }

  public static void setVisibleToUser2(Object info, boolean visibleToUser) {
    ((AccessibilityNodeInfo) info).setVisibleToUser(visibleToUser);
  }

  public static void setMovementGranularities2(Object info, int granularities) {
    ((AccessibilityNodeInfo) info).setMovementGranularities(granularities);
  }

  public static int getMovementGranularities2(Object info) {
    return ((AccessibilityNodeInfo) info).getMovementGranularities();
  }

  public static boolean isAccessibilityFocused2(Object info) {
    return ((AccessibilityNodeInfo) info).isAccessibilityFocused();
  }

  public static void setAccessibilityFocused2(
      Object info, boolean focused) {
    ((AccessibilityNodeInfo) info).setAccessibilityFocused(focused);
  }
}
