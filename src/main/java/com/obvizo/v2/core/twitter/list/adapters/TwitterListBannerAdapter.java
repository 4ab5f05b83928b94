/*
 * Feeds a list whose row 0 is a header view supplied by the owning TwitterListBanner and whose
 * later rows show that fragment's tweets in TwitterListPhotoCell views. The constructor reads all
 * cell styling for the section from Settings once, and getView applies it only when it creates a
 * new cell; reused cells just get fresh content, borders and divider state. Touch events on the
 * header are handed to the fragment's cover cell, and taps on tweet rows reach an optional
 * OnTwitterItemClick listener with the tweet's index rather than the list row.
 */
package com.obvizo.v2.core.twitter.list.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.twitter.list.fragments.TwitterListBanner;
import com.obvizo.v2.core.twitter.list.views.TwitterListPhotoCell;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class TwitterListBannerAdapter extends BaseAdapter {

    private Context mContext;
    private final TwitterListBanner twitterListBanner;
    protected String mSectionId;
    private Typeface mTitleTypeface;
    private int mTitleSize;
    private int mTitleColor;
    private Typeface mSubtitleTypeface;
    private int mSubtitleSize;
    private int mSubtitleColor;
    private int mCellBackgroundColor;
    private int mBorderColor;
    private SettingsConstants.SeparatorType mDividerType;
    private int mDividerColor;

    private Bitmap mDefaultIcon;

    private OnTwitterItemClick onTwitterItemClick;
    private boolean mIsRtl = false;

    private float mCornerRadius;

    /**
     * Settings are read here, so style changes made after construction do not reach this adapter's
     * cells.
     */
    public TwitterListBannerAdapter(TwitterListBanner _twitterListBanner, Context context, String sectionId) {
        super();
        twitterListBanner = _twitterListBanner;
        mContext = context;
        mSectionId = sectionId;

        mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId));
        mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
        mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
        mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));
        mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
        mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
        mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        // The section's background opacity is folded into the cell background colour, so cells get
        // one colour value that already carries its alpha.
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
        mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);

        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
        mCornerRadius = Settings.getGbsettingsSectionsCornerRadius(sectionId);
        // A stored radius of -1 becomes 1 here, whereas the classic adapter maps it to 0.
        mCornerRadius = (mCornerRadius == -1) ? 1 : mCornerRadius;

    }

    /**
     * The position passed is the tweet's index in the fragment's list, which is one less than the
     * list row because of the header.
     */
    public interface OnTwitterItemClick {
        void onItemClick(int position);
    }

    @Override
    public int getCount() {
        // The extra row is the header, so an empty tweet list still yields a count of 1.
        return twitterListBanner.getmListTweets().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; getView reads tweets straight from the fragment's list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 a tweet row; keeping two types lets the ListView hand
        // only recycled tweet cells back as convertView for tweet rows.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // The log line only reports whether page infos exist and does not affect the returned
        // count.
        GBLog.v("TWITTER", String.valueOf(twitterListBanner.getmPageInfos() != null));
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Maps the list row to a tweet index, so row 3 shows tweet 2; the header row gets -1,
        // which its branch never uses.
        final int itemPosition = position - 1;

        if (getItemViewType(position) == 0) {
            // The header ignores convertView and uses the fragment's own view, with a height the
            // fragment decides.
            convertView = twitterListBanner.getFirstCell();

            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    twitterListBanner.getFirstCellHeight()
            ));

            convertView.setClickable(true);
            // Forward touches on the first cell to the cover cell
            convertView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // Returning true consumes each event, so the header view itself never handles
                    // the touch; the cover cell gets the full gesture.
                    twitterListBanner.getTwitterListBannerCoverCell().dispatchTouchEvent(event);

                    return true;
                }
            });

        } else {

            // Only new cells get initUI; a reused cell keeps the style it got when it was created.
            // Every cell then gets a top border only for tweet 0 and a bottom border and no
            // divider only for the last tweet, so with 3 tweets index 0 has a top border and index
            // 2 has a bottom border and no divider.
            if (convertView == null) {
                TwitterListPhotoCell cell = new TwitterListPhotoCell(mContext);
                cell.initUI(mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor,
                        mBorderColor, mDividerType, mDividerColor, mIsRtl, mCornerRadius);
                convertView = cell;
            }

            ((TwitterListPhotoCell) convertView).refresh(twitterListBanner.getmListTweets().get(itemPosition), mDefaultIcon);
            ((TwitterListPhotoCell) convertView).showBorders(true, itemPosition == 0, true, itemPosition == twitterListBanner.getmListTweets().size() - 1);
            ((TwitterListPhotoCell) convertView).showDivider(itemPosition != twitterListBanner.getmListTweets().size() - 1);


            // The listener is replaced on each bind so a recycled cell reports its current
            // itemPosition, not the one it held before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps on tweet rows do nothing.
                    if (onTwitterItemClick != null)
                        onTwitterItemClick.onItemClick(itemPosition);
                }
            });

        }
        return convertView;
    }

    /**
     * The field is read at click time, so a listener set after rows are shown still receives later
     * taps.
     */
    public void setOnTwitterItemClick(OnTwitterItemClick onTwitterItemClick) {
        this.onTwitterItemClick = onTwitterItemClick;
    }

}
