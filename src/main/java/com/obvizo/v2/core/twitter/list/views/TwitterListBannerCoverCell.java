/*
 * Builds the header at the top of a Twitter list: a centred column of profile picture, full name,
 * a counts line and a follow button, on a solid background. initUI clears the frame and adds the
 * column that createPersonalInfo builds. The picture loads through DataManager and is filled in by
 * a callback, so it can arrive after the header is shown. A click on the follow button recolours
 * it and opens Twitter's follow intent URL. The static blur helper and the protected builders are
 * there for subclasses that lay the same column over a cover image.
 */
package com.obvizo.v2.core.twitter.list.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.raas.R;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;

/**
 * The header of a Twitter banner list: the account's picture, name and counts, and a follow button
 */
public class TwitterListBannerCoverCell extends FrameLayout {

	/**
	 * This is the constructor that layout inflation calls. The frame has no children until initUI
	 * runs.
	 */
	public TwitterListBannerCoverCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Can be called again on the same view. The old children are removed first, so the new header
	 * replaces the old one instead of stacking under it.
	 */
	public void initUI(Context activity, int bannerBackgroundColor, String largeThumbnail, float profileCornerRadius, String fullName, int usernameColor,
			Typeface usernameTypeface, int usernameSize, String nbTweets, String nbFollowers, String nbFollowing, int infosColor, Typeface infosTypeface,
			int infosSize, int followBorderColor, int followBackgroundColor, int followTextColor, int followingBackgroundColor, int followingTextColor,
			String screenName, String userId) {
		removeAllViews();
		setBackgroundColor(bannerBackgroundColor);
		addView(createPersonalInfo(activity, largeThumbnail, profileCornerRadius, fullName, usernameColor, usernameTypeface, usernameSize, nbTweets,
				nbFollowers, nbFollowing, infosColor, infosTypeface, infosSize, followBorderColor, followBackgroundColor, followTextColor,
				followingBackgroundColor, followingTextColor, screenName, userId));
	}

	/**
	 * Returns the column without attaching it, so the caller decides where it goes; the photo
	 * cover subclass also appends a bio to it. The parameters are final because the image and
	 * click callbacks capture them.
	 */
	protected LinearLayout createPersonalInfo(final Context activity, String largeThumbnail, float profileCornerRadius, String fullName, int usernameColor,
			Typeface usernameTypeface, int usernameSize, String nbTweets, String nbFollowers, String nbFollowing, int infosColor, Typeface infosTypeface,
			int infosSize, int followBorderColor, final int followBackgroundColor, final int followTextColor, final int followingBackgroundColor,
			final int followingTextColor, final String screenName, final String userId) {
		LinearLayout info = new LinearLayout(getContext());
		info.setOrientation(LinearLayout.VERTICAL);
		info.setGravity(Gravity.CENTER_HORIZONTAL);

		final ImageView picture = new ImageView(getContext());
		// Clipping to the outline is turned on only for a positive radius.
		picture.setClipToOutline(profileCornerRadius > 0);
		// The side is 64 dp converted to pixels, for example 128 px at density 2.0. The same value
		// sets the layout size and the size asked of DataManager.
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		info.addView(picture, new LinearLayout.LayoutParams(size, size));
		// With no thumbnail the picture stays empty. The URL is passed as both the photo id and
		// the address.
		if (largeThumbnail != null) {
			DataManager.instance().getItemPhoto(largeThumbnail, largeThumbnail, new IDataManager.ImageListener() {
				@Override
				public void imageRetrieved(String photoId, String absoluteUrl) {
					// BitmapFactory.decodeFile returns null for an unreadable file, which leaves
					// the picture blank.
					picture.setImageBitmap(BitmapFactory.decodeFile(absoluteUrl));
				}
			}, size, size);
		}

		addText(info, fullName, usernameColor, usernameTypeface, usernameSize);
		// The counts line is formatted only when nbTweets is set. Otherwise an empty TextView is
		// still added, so the follow button keeps its place below it.
		addText(info, nbTweets != null ? getResources().getString(R.string.twitter_counts, nbTweets, nbFollowers, nbFollowing) : null,
				infosColor, infosTypeface, infosSize);

		final TextView follow = addText(info, getResources().getString(R.string.twitter_follow), followTextColor, infosTypeface, infosSize);
		final GradientDrawable followBackground = new GradientDrawable();
		followBackground.setColor(followBackgroundColor);
		// The border width is 2 raw pixels, not dp.
		followBackground.setStroke(2, followBorderColor);
		follow.setBackground(followBackground);
		follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click changes the colour of the same drawable the button already uses, so
				// the button stays in its following colours for the life of this view. Every click
				// opens the intent again.
				followBackground.setColor(followingBackgroundColor);
				follow.setTextColor(followingTextColor);
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://twitter.com/intent/follow?screen_name=" + screenName + "&user_id=" + userId)));
			}
		});
		return info;
	}

	/**
	 * Appends a centred TextView sized in sp and returns it so the caller can style it further.
	 */
	protected TextView addText(LinearLayout parent, String text, int color, Typeface typeface, int size) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(color);
		view.setTypeface(typeface);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		view.setGravity(Gravity.CENTER);
		parent.addView(view);
		return view;
	}

	/**
	 * @return a blurred copy of the bitmap: shrunk, then stretched back with filtering
	 */
	protected static Bitmap blur(Bitmap bitmap) {
		// Shrinks to a sixteenth and scales back with filtering. For example, 1500x500 becomes
		// 93x31 and then 1500x500 again. Math.max keeps each side at least 1 px for images under
		// 16 px.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 16), Math.max(1, bitmap.getHeight() / 16), true);
		return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
	}
}
