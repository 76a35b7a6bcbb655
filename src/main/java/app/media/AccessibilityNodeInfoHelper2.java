/*
 * Static pass-throughs that cast an Object argument to AccessibilityNodeInfo and call the matching
 * node method, so callers can hold nodes without the type; an argument of any other type throws
 * ClassCastException.
 */
package app.media;

import android.graphics.Rect;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Static wrappers around AccessibilityNodeInfo for callers holding the node as an untyped Object.
 */
class AccessibilityNodeInfoHelper2 {

	/**
	 * Returns a new node from AccessibilityNodeInfo.obtain holding info's state; the caller owns
	 * it and recycles it separately from info.
	 */
	public static Object obtainCopy(Object info) {
		return AccessibilityNodeInfo.obtain((AccessibilityNodeInfo)info);
	}

	/**
	 * action is an AccessibilityNodeInfo action constant, added to the node's set of supported
	 * actions.
	 */
	public static void addAction2(Object info, int action) {
		((AccessibilityNodeInfo)info).addAction(action);
	}

	/**
	 * Registers the given View as a child of the node for accessibility services.
	 */
	public static void addChild2(Object info, View child) {
		((AccessibilityNodeInfo)info).addChild(child);
	}

	/**
	 * Returns the supported actions as a bit mask of AccessibilityNodeInfo action constants.
	 */
	public static int getActions2(Object info) {
		return ((AccessibilityNodeInfo)info).getActions();
	}

	/**
	 * Writes the bounds into the caller's outBounds rather than returning a new Rect.
	 */
	public static void getBoundsInParent2(Object info, Rect outBounds) {
		((AccessibilityNodeInfo)info).getBoundsInParent(outBounds);
	}

	/**
	 * Same out-parameter pattern as getBoundsInParent2, in screen coordinates.
	 */
	public static void getBoundsInScreen2(Object info, Rect outBounds) {
		((AccessibilityNodeInfo)info).getBoundsInScreen(outBounds);
	}

	public static CharSequence getClassName2(Object info) {
		return ((AccessibilityNodeInfo)info).getClassName();
	}

	/**
	 * Returns the node's content description, which can be null when none is set.
	 */
	public static CharSequence getContentDescription2(Object info) {
		return ((AccessibilityNodeInfo)info).getContentDescription();
	}

	public static CharSequence getPackageName2(Object info) {
		return ((AccessibilityNodeInfo)info).getPackageName();
	}

	public static CharSequence getText2(Object info) {
		return ((AccessibilityNodeInfo)info).getText();
	}

	/**
	 * Reports whether the node can be checked at all; isChecked2 reports its current state.
	 */
	public static boolean isCheckable2(Object info) {
		return ((AccessibilityNodeInfo)info).isCheckable();
	}

	public static boolean isChecked2(Object info) {
		return ((AccessibilityNodeInfo)info).isChecked();
	}

	public static boolean isClickable2(Object info) {
		return ((AccessibilityNodeInfo)info).isClickable();
	}

	public static boolean isEnabled2(Object info) {
		return ((AccessibilityNodeInfo)info).isEnabled();
	}

	public static boolean isFocusable2(Object info) {
		return ((AccessibilityNodeInfo)info).isFocusable();
	}

	public static boolean isFocused2(Object info) {
		return ((AccessibilityNodeInfo)info).isFocused();
	}

	public static boolean isLongClickable2(Object info) {
		return ((AccessibilityNodeInfo)info).isLongClickable();
	}

	public static boolean isPassword2(Object info) {
		return ((AccessibilityNodeInfo)info).isPassword();
	}

	public static boolean isScrollable2(Object info) {
		return ((AccessibilityNodeInfo)info).isScrollable();
	}

	public static boolean isSelected2(Object info) {
		return ((AccessibilityNodeInfo)info).isSelected();
	}

	public static void setBoundsInParent2(Object info, Rect bounds) {
		((AccessibilityNodeInfo)info).setBoundsInParent(bounds);
	}

	public static void setBoundsInScreen2(Object info, Rect bounds) {
		((AccessibilityNodeInfo)info).setBoundsInScreen(bounds);
	}

	public static void setClassName2(Object info, CharSequence className) {
		((AccessibilityNodeInfo)info).setClassName(className);
	}

	public static void setClickable2(Object info, boolean clickable) {
		((AccessibilityNodeInfo)info).setClickable(clickable);
	}

	public static void setContentDescription2(Object info, CharSequence contentDescription) {
		((AccessibilityNodeInfo)info).setContentDescription(contentDescription);
	}

	public static void setEnabled2(Object info, boolean enabled) {
		((AccessibilityNodeInfo)info).setEnabled(enabled);
	}

	public static void setFocusable2(Object info, boolean focusable) {
		((AccessibilityNodeInfo)info).setFocusable(focusable);
	}

	public static void setFocused2(Object info, boolean focused) {
		((AccessibilityNodeInfo)info).setFocused(focused);
	}

	public static void setLongClickable2(Object info, boolean longClickable) {
		((AccessibilityNodeInfo)info).setLongClickable(longClickable);
	}

	public static void setPackageName2(Object info, CharSequence packageName) {
		((AccessibilityNodeInfo)info).setPackageName(packageName);
	}

	public static void setParent2(Object info, View parent) {
		((AccessibilityNodeInfo)info).setParent(parent);
	}

	public static void setScrollable2(Object info, boolean scrollable) {
		((AccessibilityNodeInfo)info).setScrollable(scrollable);
	}

	public static void setSelected2(Object info, boolean selected) {
		((AccessibilityNodeInfo)info).setSelected(selected);
	}

	/**
	 * Sets the View this node describes.
	 */
	public static void setSource2(Object info, View source) {
		((AccessibilityNodeInfo)info).setSource(source);
	}

	/**
	 * Returns the node to the pool; it must not be used after this.
	 */
	public static void recycle2(Object info) {
		((AccessibilityNodeInfo)info).recycle();
	}
}
