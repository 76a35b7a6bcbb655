/*
 * A settings row, inflated from sub_title_textview through the AndroidAnnotations EViewGroup
 * mechanism, with a title, subtitle and icon. The XML constructor reads the texts, flags, colors
 * and icon from styled attributes. The checked state is the view's selected state. setEnabled
 * re-colors the texts. A CheckHolder links the row to SettingActivity_ for MirrorToggleListener.
 */
package app.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordevan.hyperlapse.activity.SettingActivity_;
import com.lordevan.timemovie.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.sub_title_textview)
public class SettingsItemView extends LinearLayout {
	public static final class CheckHolder {
		public SettingActivity_ activity;

		public CheckHolder(SettingActivity_ activity) {
			this.activity = activity;
		}
	}

	@ViewById
	TextView titleView;
	@ViewById
	TextView subTitleView;
	@ViewById
	ImageView iconView;
	@ViewById
	RemoteImageView iconImage;

	boolean showCheck = false;
	boolean showSubTitle = false;
	/**
	 * Read by MirrorToggleListener to reach the settings activity; when it is null, a click only
	 * toggles the selection.
	 */
	CheckHolder onCheckedChangeListener;
	String titleText;
	String subTitleText;
	int titleColor;
	int subTitleColor;
	int iconResId;

	public SettingsItemView(Context context) {
		super(context);
	}

	public SettingsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SubTitleTextView);
		// The attribute indexes 0 to 6 must match the order of R.styleable.SubTitleTextView.
		titleText = a.getString(0);
		subTitleText = a.getString(1);
		showCheck = a.getBoolean(2, false);
		showSubTitle = a.getBoolean(3, false);
		// The title defaults to opaque white and the subtitle to opaque light gray when the
		// attribute is absent.
		titleColor = a.getColor(4, 0xFFFFFFFF);
		subTitleColor = a.getColor(5,
				0xFFCCCCCC);
		iconResId = a.getResourceId(6, 0);
		a.recycle();
	}

	@Override
	public void setBackground(final Drawable d) {
		super.setBackground(d);
	}

	public void setCheck(boolean check) {
		if (check)
			this.setSelected(true);
		else
			this.setSelected(false);

	}

	public void setIcon(final int resId) {
		iconImage.setImageResource(resId);
	}

	public void setIcon(final Uri uri) {
		this.iconImage.setImageUri(uri);
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
			titleView.setTextColor(titleColor);
			subTitleView.setTextColor(subTitleColor);
		} else {
			// Keeps the RGB and forces alpha to 0x80, so 0xFFCCCCCC becomes 0x80CCCCCC, roughly
			// half transparent.
			titleView.setTextColor((titleColor & 0x00FFFFFF) | 0x80000000);
			subTitleView.setTextColor((subTitleColor & 0x00FFFFFF) | 0x80000000);
		}
		super.setEnabled(enabled);
	}

	public void setTitle(final CharSequence t) {
		titleView.setText(t);
	}

	public void setSubTitle(final CharSequence s) {
		subTitleView.setText(s);
		// Only shows the subtitle; null or empty text leaves its current visibility unchanged.
		if (s != null && s.length() > 0) {
			subTitleView.setVisibility(View.VISIBLE);
		}
	}

	public void setOnCheckedChangeListener(final CheckHolder activity) {
		onCheckedChangeListener = activity;
	}

}
