package com.obvizo.v2.core.common.views.navbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.raas.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.Utils;

/**
 * The navbar of the activities and pager fragments: a title and the left buttons
 */
public class CommonNavbar extends FrameLayout {

	private LinearLayout mLeftButtons;
	private TextView mTitle;

	public CommonNavbar(Context context) {
		this(context, null);
	}

	public CommonNavbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setText(GBApplication.getAppName());
		addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLeftButtons = new LinearLayout(context);
		addView(mLeftButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
		setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.navbar_height));
	}

	public void overrideNavbarTextIfAny(String text) {
		if (Utils.isStringNonNull(text))
			mTitle.setText(text);
	}

	public void addLeftButton(CommonNavbarButton button, View.OnClickListener listener) {
		button.setOnClickListener(listener);
		mLeftButtons.addView(button);
	}

	/**
	 * Scales the navbar's content vertically from one aspect to the other (1: whole, 0: flat)
	 */
	public void setAspectScaleAnim(float from, float to) {
		ScaleAnimation scale = new ScaleAnimation(1f, 1f, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
		scale.setDuration(0);
		scale.setFillAfter(true);
		mTitle.startAnimation(scale);
		mLeftButtons.startAnimation(scale);
	}

	/**
	 * Shows the navbar's content while its bottom is below the top of the screen
	 */
	public void checkNavBarLayout(int bottom) {
		int visibility = bottom > 0 ? View.VISIBLE : View.INVISIBLE;
		mTitle.setVisibility(visibility);
		mLeftButtons.setVisibility(visibility);
	}
}
