/*
 * A settings row with a title, an optional subtitle, a rounded icon and an optional check icon,
 * wired in the AndroidAnnotations style. Each constructor registers the view with its own notifier
 * by making it current and then restoring the previous one. onFinishInflate inflates the
 * sub_title_textview layout into the view once and fires that notifier. The notifier calls
 * onViewChanged, which binds the child views and applies the text, colors and flags kept by
 * SettingsItemView.
 */
package app.media;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevan.timemovie.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubTitleTextView extends SettingsItemView implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();
	private boolean inflated = false;
	
	public SubTitleTextView(Context context) {
		super(context);
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public SubTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public final void onFinishInflate() {
		// The inflated flag keeps a repeated onFinishInflate from adding the layout's children
		// again.
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.sub_title_textview, this);
			notifier.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	@Override
	public final void onViewChanged(HasViews views) {
		this.iconImage = (RemoteImageView)views.internalFindViewById(R.id.icon);
		this.titleView = (TextView)views.internalFindViewById(R.id.title);
		this.iconView = (ImageView)views.internalFindViewById(R.id.checkbox);
		this.subTitleView = (TextView)views.internalFindViewById(R.id.subTitle);

		this.setClickable(true);
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);

		// 16 dp is converted to pixels for the screen density, for example 32 px at density 2.0.
		int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());
		this.setPadding(padding, 0, padding, 0);

		this.titleView.setText(this.titleText);
		this.subTitleView.setText(this.subTitleText);
		this.titleView.setTextColor(this.titleColor);
		this.subTitleView.setTextColor(this.subTitleColor);

		// Using half the icon's layout width as the radius makes it round. This expects a fixed
		// width, since MATCH_PARENT and WRAP_CONTENT are negative constants.
		iconImage.setCornerRadius(iconImage.getLayoutParams().width / 2);

		if(this.subTitleText == null || this.subTitleText.length() == 0)
			this.subTitleView.setVisibility(GONE);

		// Rows without showCheck hide the check icon. Rows with it get a MirrorToggleListener as
		// their click handler.
		if(!this.showCheck)
			this.iconView.setVisibility(GONE);
		else
			this.setOnClickListener(new MirrorToggleListener(this));

		// iconResId goes to the check icon view, and showSubTitle controls iconImage's visibility,
		// not the subtitle's.
		if(iconResId != 0) this.iconView.setImageResource(iconResId);
		if(showSubTitle) iconImage.setVisibility(VISIBLE);
	}
}
