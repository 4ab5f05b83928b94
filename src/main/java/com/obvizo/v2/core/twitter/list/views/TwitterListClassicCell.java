/*
 * Shows one tweet per row. initUI builds the views once and refresh fills them for each tweet, so
 * a row can be reused. The outer vertical layout is painted in the border colour, and the inner
 * cell covers it except where showBorders sets 1 px margins, which is how the borders appear. A 1
 * px divider sits under the cell, and showDivider switches it. The profile picture loads
 * asynchronously, and a stored URL keeps a late load from landing on a reused row.
 */
package com.obvizo.v2.core.twitter.list.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBTwitter;

/**
 * A tweet's row: the author's profile picture, the author and screen name, the text and the date, inside borders
 */
public class TwitterListClassicCell extends LinearLayout {

	/**
	 * The inner row. Its margins, set in showBorders, uncover the outer background as borders.
	 */
	private LinearLayout mCell;
	private ImageView mPhoto;
	private TextView mTitle;
	private TextView mText;
	private TextView mDate;
	private View mDivider;
	/**
	 * Kept so that refresh skips loading a picture when the photo is hidden.
	 */
	private boolean mShowPhoto;
	private boolean mHasDivider;
	/**
	 * The URL of the tweet shown now. The image callback compares its id against this.
	 */
	private String mPhotoUrl;

	/**
	 * The view fields stay null until initUI runs, so initUI must come before refresh, showBorders
	 * or showDivider.
	 */
	public TwitterListClassicCell(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void initUI(Bitmap tweetIcon, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize,
			int subtitleColor, int cellBackgroundColor, int borderColor, SettingsConstants.SeparatorType dividerType, int dividerColor,
			boolean showPhoto, boolean isRtl, float cornerRadius) {
		Context context = getContext();
		mShowPhoto = showPhoto;
		mHasDivider = dividerType != SettingsConstants.SeparatorType.NONE;
		setBackgroundColor(borderColor);
		setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);

		mCell = new LinearLayout(context);
		GradientDrawable background = new GradientDrawable();
		background.setColor(cellBackgroundColor);
		background.setCornerRadius(cornerRadius);
		mCell.setBackground(background);
		mPhoto = new ImageView(context);
		mPhoto.setVisibility(showPhoto ? VISIBLE : GONE);
		// 48 dp in pixels, for example 144 px at density 3.0.
		int photoSize = (int) (48 * getResources().getDisplayMetrics().density);
		mCell.addView(mPhoto, new LayoutParams(photoSize, photoSize));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		mTitle = createText(texts, titleTypeface, titleSize, titleColor);
		mText = createText(texts, subtitleTypeface, subtitleSize, subtitleColor);
		mDate = createText(texts, subtitleTypeface, subtitleSize, subtitleColor);
		// Width 0 with weight 1 gives the texts all the space left between the photo and the
		// optional icon.
		mCell.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		if (tweetIcon != null) {
			ImageView icon = new ImageView(context);
			icon.setImageBitmap(tweetIcon);
			mCell.addView(icon);
		}
		addView(mCell, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mDivider = new View(context);
		mDivider.setBackgroundColor(dividerColor);
		// The divider is 1 px high and visible until showDivider is called.
		addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
	}

	private TextView createText(LinearLayout parent, Typeface typeface, int size, int color) {
		TextView text = new TextView(getContext());
		text.setTypeface(typeface);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		text.setTextColor(color);
		parent.addView(text);
		return text;
	}

	public void refresh(GBTwitter tweet, Bitmap defaultIcon) {
		mTitle.setText(tweet.getAuthor() + " @" + tweet.getScreenName());
		mText.setText(tweet.getText());
		// The date shows as "" when GBItem cannot parse it.
		mDate.setText(tweet.getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT2, tweet.getDate()));
		mPhotoUrl = tweet.getProfilePicture();
		// Setting the default first keeps a reused row from showing the previous author's picture
		// while the new one loads.
		mPhoto.setImageBitmap(defaultIcon);
		if (mShowPhoto && mPhotoUrl != null) {
			final String url = mPhotoUrl;
			DataManager.instance().getItemPhoto(url, url, new IDataManager.ImageListener() {
				@Override
				public void imageRetrieved(String photoId, String absoluteUrl) {
					// the row may show another tweet by now
					if (photoId.equals(mPhotoUrl))
						mPhoto.setImageBitmap(BitmapFactory.decodeFile(absoluteUrl));
				}
			}, 0, 0);
		}
	}

	public void showBorders(boolean left, boolean top, boolean right, boolean bottom) {
		LayoutParams params = (LayoutParams) mCell.getLayoutParams();
		// Each side gets a 1 px or 0 margin. For example, (true, true, true, false) leaves the
		// border colour showing on the left, top and right but not the bottom.
		params.setMargins(left ? 1 : 0, top ? 1 : 0, right ? 1 : 0, bottom ? 1 : 0);
		mCell.setLayoutParams(params);
	}

	public void showDivider(boolean show) {
		// The divider shows only when the caller asks for it and the separator type is not NONE.
		mDivider.setVisibility(show && mHasDivider ? VISIBLE : GONE);
	}
}
