/*
 * Extends the banner header with a cover image behind the info column. Two stacked ImageViews hold
 * the cover: a sharp one, and over it a blurred copy that starts transparent. setOpacity lets
 * scrolling code cross-fade from sharp to blurred while the info column fades out. The column
 * comes from the parent's createPersonalInfo with the bio appended. The cover loads through
 * DataManager, and both images are set together in its callback.
 */
package com.obvizo.v2.core.twitter.list.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;

/**
 * The header of a Twitter photo list: the account's banner image (sharp, and blurred as it scrolls away)
 * under its picture, name, bio and counts, and a follow button
 */
public class TwitterListPhotoCoverCell extends TwitterListBannerCoverCell {

	/**
	 * Stacks the sharp cover, the blurred cover and the info column, in that z-order.
	 */
	private FrameLayout mMainContainer;
	private ImageView mBackgroundCover;
	/**
	 * Starts at alpha 0, and setOpacity raises it as the header scrolls away.
	 */
	private ImageView mBackgroundCoverBlur;
	private LinearLayout mPersonalInfoContainer;

	public TwitterListPhotoCoverCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUI(Context activity, String bannerImage, String largeThumbnail, String fullName, int usernameColor, Typeface usernameTypeface,
			int usernameSize, String bio, int descriptionColor, Typeface descriptionTypeface, int descriptionSize, String nbTweets, String nbFollowers,
			String nbFollowing, int infosColor, Typeface infosTypeface, int infosSize, int followBorderColor, int followBackgroundColor,
			int followTextColor, int followingBackgroundColor, int followingTextColor, float profileCornerRadius, int profileBackgroundColor,
			String screenName, String userId) {
		// Clears earlier children so initUI can be repeated.
		removeAllViews();
		setBackgroundColor(profileBackgroundColor);
		mMainContainer = new FrameLayout(getContext());
		mBackgroundCover = new ImageView(getContext());
		mBackgroundCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mMainContainer.addView(mBackgroundCover);
		mBackgroundCoverBlur = new ImageView(getContext());
		mBackgroundCoverBlur.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mBackgroundCoverBlur.setAlpha(0f);
		mMainContainer.addView(mBackgroundCoverBlur);

		// Built by the parent, then the bio is added at the bottom, under the follow button.
		mPersonalInfoContainer = createPersonalInfo(activity, largeThumbnail, profileCornerRadius, fullName, usernameColor, usernameTypeface, usernameSize,
				nbTweets, nbFollowers, nbFollowing, infosColor, infosTypeface, infosSize, followBorderColor, followBackgroundColor, followTextColor,
				followingBackgroundColor, followingTextColor, screenName, userId);
		addText(mPersonalInfoContainer, bio, descriptionColor, descriptionTypeface, descriptionSize);
		mMainContainer.addView(mPersonalInfoContainer);
		addView(mMainContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (bannerImage != null) {
			DataManager.instance().getItemPhoto(bannerImage, bannerImage, new IDataManager.ImageListener() {
				@Override
				public void imageRetrieved(String photoId, String absoluteUrl) {
					Bitmap cover = BitmapFactory.decodeFile(absoluteUrl);
					// Both images are set only when decoding succeeds, so the sharp and blurred
					// copies always come from the same bitmap.
					if (cover != null) {
						mBackgroundCover.setImageBitmap(cover);
						mBackgroundCoverBlur.setImageBitmap(blur(cover));
					}
				}
			}, 0, 0);
		}
	}

	/**
	 * The getters expose the parts so outside code, such as scroll handling, can move or fade
	 * them.
	 */
	public ImageView getBackgroundCover() {
		return mBackgroundCover;
	}

	public ImageView getBackgroundCoverBlur() {
		return mBackgroundCoverBlur;
	}

	public FrameLayout getMainContainer() {
		return mMainContainer;
	}

	public LinearLayout getPersonalInfoContainer() {
		return mPersonalInfoContainer;
	}

	/**
	 * @param opacity 1 while the header is whole, falling to 0 as it scrolls away: the cover blurs, the infos fade
	 */
	public void setOpacity(float opacity) {
		// Does nothing before initUI. For example, an opacity of 0.25 shows the blur at 0.75 and
		// the infos at 0.25.
		if (mPersonalInfoContainer == null)
			return;
		mBackgroundCoverBlur.setAlpha(1 - opacity);
		mPersonalInfoContainer.setAlpha(opacity);
	}
}
