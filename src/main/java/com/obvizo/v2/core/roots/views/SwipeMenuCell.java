/*
 * Builds one menu row in code and switches it between a selected and a normal look. initUI must
 * run first: it clears the cell, keeps both colour and background pairs, and creates the dividers,
 * icon and title that the other methods use. refresh only stores the title's icons;
 * setStillSelected puts the matching one on screen. The custom-image pair shows a downloaded
 * picture instead and leaves the icon alone when selection changes.
 */
package com.obvizo.v2.core.roots.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.data.SettingsConstants;

/**
 * A row of the swipe menu: an icon and a title between two dividers, with a selected and a normal look
 */
public class SwipeMenuCell extends LinearLayout {

	protected ImageView mIcon;
	protected TextView mTitle;
	protected View mTopDivider;
	private View mBottomDivider;
	private LinearLayout mRow;

	private Drawable mIconOn;
	private Drawable mIconOff;
	private Drawable mBackgroundOn;
	private Drawable mBackgroundOff;
	private int mTitleOnColor;
	private int mTitleOffColor;
	private int mSelectedBackgroundColor;
	private boolean mHasDivider;

	public SwipeMenuCell(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void initUI(Context context, Drawable iconOn, Drawable iconOff, String title, int titleOnColor, int titleOffColor, int titleFontSize,
			Typeface titleTypeface, Drawable backgroundOn, Drawable backgroundOff, int dividerColor, SettingsConstants.SeparatorType dividerType,
			int selectedBackgroundColor, boolean isRtl) {
		// Clearing first lets the same cell be set up again without stacking a second set of
		// views.
		removeAllViews();
		mTitleOnColor = titleOnColor;
		mTitleOffColor = titleOffColor;
		mBackgroundOn = backgroundOn;
		mBackgroundOff = backgroundOff;
		mSelectedBackgroundColor = selectedBackgroundColor;
		// With NONE both dividers stay hidden whatever the show methods are asked.
		mHasDivider = dividerType != SettingsConstants.SeparatorType.NONE;

		mTopDivider = createDivider(context, dividerColor);
		mRow = new LinearLayout(context);
		mRow.setGravity(Gravity.CENTER_VERTICAL);
		// RTL reverses the row, placing the icon after the title.
		mRow.setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
		mIcon = new ImageView(context);
		mRow.addView(mIcon);
		mTitle = new TextView(context);
		// The size is in scaled pixels, so it follows the user's font scale.
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
		mTitle.setTypeface(titleTypeface);
		mRow.addView(mTitle);
		mBottomDivider = createDivider(context, dividerColor);

		addView(mTopDivider);
		addView(mRow);
		addView(mBottomDivider);
		// The icons are stored but not shown; the icon stays empty until setStillSelected runs.
		refresh(title, iconOn, iconOff);
	}

	private View createDivider(Context context, int color) {
		View divider = new View(context);
		divider.setBackgroundColor(color);
		// Height 1 is one pixel, not one dp, so dividers stay a single pixel thick on any density.
		divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		return divider;
	}

	public void showTopDivider(boolean show) {
		mTopDivider.setVisibility(show && mHasDivider ? VISIBLE : GONE);
	}

	public void showBottomDivider(boolean show) {
		mBottomDivider.setVisibility(show && mHasDivider ? VISIBLE : GONE);
	}

	public void refresh(String title, Drawable iconOn, Drawable iconOff) {
		mTitle.setText(title);
		mIconOn = iconOn;
		mIconOff = iconOff;
	}

	public void setStillSelected(boolean selected) {
		mTitle.setTextColor(selected ? mTitleOnColor : mTitleOffColor);
		mRow.setBackground(selected ? mBackgroundOn : mBackgroundOff);
		Drawable icon = selected ? mIconOn : mIconOff;
		mIcon.setImageDrawable(icon);
		// A null icon for the current state is set to GONE, so the title moves to the row's start
		// with no gap.
		mIcon.setVisibility(icon != null ? VISIBLE : GONE);
	}

	/**
	 * Shows the picture at the URL in place of the icon, over the placeholder until it is downloaded
	 */
	public void refreshWithCustomImage(String title, Bitmap placeholder, String pictureUrl, Drawable iconOn, Drawable iconOff) {
		refresh(title, iconOn, iconOff);
		mIcon.setImageBitmap(placeholder);
		// Shown even when the placeholder is null, unlike the null-icon case in setStillSelected.
		mIcon.setVisibility(VISIBLE);
		// With no URL the placeholder stays; otherwise the callback decodes the file at
		// absoluteUrl and puts it in place of the placeholder.
		if (pictureUrl != null) {
			DataManager.instance().getItemPhoto(pictureUrl, pictureUrl, new IDataManager.ImageListener() {
				@Override
				public void imageRetrieved(String photoId, String absoluteUrl) {
					mIcon.setImageBitmap(BitmapFactory.decodeFile(absoluteUrl));
				}
			}, 0, 0);
		}
	}

	public void setStillSelectedWithCustomImage(boolean selected) {
		mTitle.setTextColor(selected ? mTitleOnColor : mTitleOffColor);
		// The icon is not touched, so the custom picture stays; the selected background is a plain
		// colour built on each call instead of the stored backgroundOn.
		mRow.setBackground(selected ? new ColorDrawable(mSelectedBackgroundColor) : mBackgroundOff);
	}
}
