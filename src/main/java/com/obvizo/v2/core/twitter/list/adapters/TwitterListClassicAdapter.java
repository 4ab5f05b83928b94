/*
 * Feeds a list whose row 0 is a spacer header from the owning TwitterListClassic and whose later
 * rows show that fragment's tweets in TwitterListClassicCell views. The constructor reads the
 * section's styling from Settings and builds one tweet icon bitmap, and both are passed to each
 * cell when it is first created. The header's height is worked out on each bind from the
 * navigation bar height plus the height of the category control when the section shows more than
 * one subsection. Tweet rows get fresh content, borders and divider state each time they are
 * bound, and there is no click listener here.
 */
package com.obvizo.v2.core.twitter.list.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvizo.raas.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.twitter.list.fragments.TwitterListClassic;
import com.obvizo.v2.core.twitter.list.views.TwitterListClassicCell;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class TwitterListClassicAdapter extends BaseAdapter {

    private Context mContext;
    private final TwitterListClassic twitterListClassic;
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
    private boolean mShowPhoto = false;
    private boolean mIsRtl = false;
    private Bitmap mDefaultIcon;
    private Bitmap mTweetIcon;
    private float mCornerRadius;

    /**
     * Settings are read once here, so each later cell shares the same styling, including the tweet
     * icon built at the end.
     */
    public TwitterListClassicAdapter(TwitterListClassic _twitterListClassic, Context context, String sectionId) {
        super();
        twitterListClassic = _twitterListClassic;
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
        // The section's background opacity is folded into the cell background colour, so cells
        // receive one colour value that already carries its alpha.
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
        mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);

        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
        mShowPhoto = Settings.getGbsettingsSectionsShowprofilepic(sectionId);
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);

        mCornerRadius = Settings.getGbsettingsSectionsCornerRadius(sectionId);
        // A stored radius of -1 becomes 0 here, so classic cells default to square corners.
        mCornerRadius = (mCornerRadius == -1) ? 0 : mCornerRadius;

        // The icon image, its texture and its colour are combined once by
        // UiUtils.createTexturedOrColoredBitmap, and the single resulting bitmap is handed to
        // every new cell.
        Bitmap tweetIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsTwittericonImageImageUrl(sectionId));
        Bitmap tweetIconTexture = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsTwittericonNormaltextureImageurl(sectionId));
        int tweetIconColor = Settings.getGbsettingsSectionsTwittericonNormalcolor(sectionId);

        mTweetIcon = UiUtils.createTexturedOrColoredBitmap(tweetIcon, tweetIconTexture, tweetIconColor);
    }

    @Override
    public int getCount() {
        // The extra row is the header, so an empty tweet list still yields a count of 1.
        return twitterListClassic.getmListTweets().size() + 1;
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
        // Type 0 is the header and type 1 a tweet row; two types stop the ListView from passing
        // the header back as convertView for a tweet row.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Maps the list row to a tweet index, so row 1 shows tweet 0; the header row gets -1,
        // which its branch never uses.
        final int itemPosition = position - 1;

        if (getItemViewType(position) == 0) {
            // The header ignores convertView and uses the fragment's own view.
            convertView = twitterListClassic.getFirstCell();


            // Set categories' header's layoutParams
            Resources res = mContext.getResources();
            // The header height starts at the navigation bar height.
            int headerHeight = res.getDimensionPixelSize(R.dimen.navbar_height);
            SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
            // Extra height is added only when subsections are enabled and there are at least two;
            // with one subsection, or a template other than the three below, the header stays at
            // the navigation bar height.
            if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
                if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
                    headerHeight += res.getDimensionPixelSize(R.dimen.circleband_height);
                } else if (template == SettingsConstants.CategoryTemplate.PAGER) {
                    headerHeight += res.getDimensionPixelSize(R.dimen.category_pager_height);
                } else if (template == SettingsConstants.CategoryTemplate.DROPDOWN) {
                    headerHeight += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
                }
            }

            // For example, with subsections enabled, a count of 3 and the PAGER template, the
            // header is navbar_height plus category_pager_height in pixels.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    headerHeight
            ));
        } else {

            // Only new cells get initUI, so a reused cell keeps the style it got at creation.
            // Every cell then gets a top border only for tweet 0 and a bottom border and no
            // divider only for the last tweet; with 2 tweets, index 0 has a top border and a
            // divider, and index 1 has a bottom border and none.
            if (convertView == null) {
                TwitterListClassicCell cell = new TwitterListClassicCell(mContext);
                cell.initUI(mTweetIcon, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor,

                        mBorderColor, mDividerType, mDividerColor, mShowPhoto, mIsRtl, mCornerRadius);
                convertView = cell;
            }

            ((TwitterListClassicCell) convertView).refresh(twitterListClassic.getmListTweets().get(itemPosition), mDefaultIcon);

            ((TwitterListClassicCell) convertView).showBorders(true, itemPosition == 0, true, itemPosition == twitterListClassic.getmListTweets().size() - 1);
            ((TwitterListClassicCell) convertView).showDivider(itemPosition != twitterListClassic.getmListTweets().size() - 1);
        }

        return convertView;
    }

}
