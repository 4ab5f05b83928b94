/*
 * Shows a Twitter account's tweets as a photo list under a collapsible profile banner, inside a
 * pager fragment that owns the navbar. onCreateView wires the swipe layout, the list, its adapter
 * and a scroll listener, then asks DataManager for items. The results come back through
 * itemsRetrieved or itemsNotRetrieved. itemsRetrieved fills mListTweets, updates paging and builds
 * the banner from the page infos. Scroll events go through onListScroll into
 * setAnimationScrollingList, which shrinks and fades the banner and sets mVisible, which
 * isHeaderVisible then reports to the swipe layout.
 */
package com.obvizo.v2.core.twitter.list.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obvizo.raas.R;
import com.obvizo.v2.core.common.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.core.common.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.twitter.detail.activities.TweetDetailActivity;
import com.obvizo.v2.core.twitter.list.adapters.TwitterListPhotoAdapter;
import com.obvizo.v2.core.twitter.list.views.TwitterListPhotoCoverCell;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.models.GBTwitterPageInfos;

import java.util.ArrayList;
import java.util.Collection;

public class TwitterListPhoto extends SimpleMulticatListFragment implements SwipeRefreshLayout.HeaderListener
{
    private final static String TAG = TwitterListPhoto.class.getSimpleName();

    /**
     * Filled only by itemsRetrieved. The detail activity receives this whole list together with
     * the tapped index.
     */
    private ArrayList<GBTwitter> mListTweets = new ArrayList<GBTwitter>(0);
    private TwitterListPhotoCoverCell mBannerFirstCell;
    private ListView mTweetsListView;
    private TwitterListPhotoAdapter mAdapter;
    /**
     * Banner height in pixels including the navbar height; it is the scroll distance after which
     * the banner is hidden. It is set in onCreateView, so it is 0 before that runs.
     */
    private int firstCellHeight;
    private GBTwitterPageInfos mPageInfos;

    /**
     * True only while the banner is fully expanded; starts true so the header counts as visible
     * before the first scroll.
     */
    private boolean mVisible = true;
    private int screenWidth;
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public TwitterListPhoto()
    {
    }

    public TwitterListPhoto(String pSectionId, int pSubsectionIndex)
    {
        super(pSectionId, pSubsectionIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        inflater.inflate(R.layout.common_list_separated_fragment, getContentView(), true);

        mBannerFirstCell = (TwitterListPhotoCoverCell) v.findViewById(R.id.twitter_list_photo_banner_first_cell);
        mBannerFirstCell.setClickable(true);

        final int marginLeft = 0;
        final int marginRight = 0;
        final int marginBottom = 0;

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The navbar height is added because the list is padded down by that much, so the banner
        // has to cover the area behind the navbar as well.
        firstCellHeight = getResources().getDimensionPixelSize(R.dimen.twitter_photo_cover_h) + mNavbarHeight; 

        mNavbar = ((SimpleNavbarPagerFragment)getParentFragment()).mNavbar;
        // The superclass's mFirstCell becomes the reference view; in the scroll listener, its
        // visibility and bottom edge drive the margins of the under-navbar and the navbar.
        mUnderNavBarRef = mFirstCell;
        mNavbarDisparition = ((SimpleNavbarPagerFragment)getParentFragment()).mNavBarEffect == SettingsConstants.NavbarEffect.HIDE;

        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_layout);
        mSwipeLayout.initUI(mSectionId, mCategoryTemplate, Settings.getGbsettingsNavbarPulltorefresh(), Settings.getGbsettingsLoadmoreTextcolor());
        mSwipeLayout.setCallbacks(this);
        mSwipeLayout.setHeaderListener(this);

        mTweetsListView = (ListView) v.findViewById(R.id.list);
        UiUtils.reinitListView(mTweetsListView);

        // The two offsets cancel: the swipe layout is pulled up by mNavbarHeight and the list
        // pushed down by the same amount.
        mSwipeLayout.setPadding(marginLeft, -mNavbarHeight, marginRight, 0);
        mTweetsListView.setPadding(0, mNavbarHeight, 0, marginBottom);

        mAdapter = new TwitterListPhotoAdapter(this, getActivity(), mSectionId);
        mTweetsListView.setAdapter(mAdapter);

        mAdapter.setOnTwitterItemClick(new TwitterListPhotoAdapter.OnTwitterItemClick()
        {
            @Override
            public void onItemClick(int listItemPosition)
            {
                // Negative positions are ignored, and a tap opens a detail screen only when the
                // section's detail template is TWITTER_DETAIL_CLASSIC; any other template does
                // nothing.
                if(listItemPosition >= 0)
                {
                    SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
                    if(type == SettingsConstants.TemplateType.TWITTER_DETAIL_CLASSIC)
                    {
                        Intent i = new Intent(getActivity(), TweetDetailActivity.class);
                        i.putParcelableArrayListExtra("items", getmListTweets());
                        i.putExtra("selectedItem", listItemPosition);
                        i.putExtra("sectionIndex",mSectionId);
                        Activity a = getActivity();
                        GBLog.w(TAG, a.getClass().getName());
                        a.startActivity(i);
                        a.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
                    }
                }
            }
        });

        mTweetsListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Only a finger drag sets the flag, so onScroll calls caused by layout or data
                // changes before the first drag do not animate anything.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                {
                    mUserScrolled = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if(mUserScrolled)
                {
                    onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                    // Once the reference view is off screen, the under-navbar is pushed fully up
                    // by its own height and a hiding navbar gets margin 0.
                    if(!mUnderNavBarRef.isShown())
                    {
                        setUnderNavbarMargin(-mUnderNavbarHeight);

                        if(mNavbarDisparition) setNavbarMargin(0);
                    }
                    else
                    {
                        // The reference view's bottom, measured below the navbar, is clamped to
                        // [0, mUnderNavbarHeight]. With a bottom of 120, a navbar of 56 and an
                        // under-navbar of 48, 64 is clamped to 48.
                        int underNavBarBottom = mUnderNavBarRef.getBottom() - mNavbarHeight;
                        int refBottom = underNavBarBottom;
                        if(underNavBarBottom > mUnderNavbarHeight) underNavBarBottom = mUnderNavbarHeight;
                        if(underNavBarBottom < 0) underNavBarBottom = 0;

                        setUnderNavbarMargin(underNavBarBottom);

                        if(mNavbarDisparition)
                        {
                            // Uses the unclamped refBottom again, so the navbar gets its own clamp
                            // rather than the already clamped under-navbar value.
                            int navBarBottom = refBottom;
                            if(navBarBottom < 0) navBarBottom = 0;
                            if(navBarBottom > mUnderNavbarHeight) navBarBottom = mUnderNavbarHeight;

                            setNavbarMargin(navBarBottom);

                            // scaleY is the fraction of the under-navbar height still showing.
                            // With navBarBottom 24 and height 48 the navbar animates from the
                            // previous scale to 0.5.
                            float scaleY = Math.abs((float) navBarBottom) / mUnderNavbarHeight;
                            scaleY = scaleY > 1 ? 1 : scaleY;

                            mNavbar.setAspectScaleAnim(mPreviousScaleY, scaleY);
                            mPreviousScaleY = scaleY;

                            mNavbar.checkNavBarLayout(refBottom);
                        }
                    }
                }
            }
        });

        // Add data manager listener and fire a get items request
        DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

        return v;
    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container)
    {
        GBLog.i(TAG, "itemsRetrieved");

        // The cast requires the Twitter data source to put a GBTwitterPageInfos in
        // container.infos.
        setmPageInfos((GBTwitterPageInfos) container.infos);

        unlockFromGoneFishing(mTweetsListView, mAdapter );

        // A pull-to-refresh or the initial load replaces the list, while a load-more appends to
        // it. Each branch stops whichever indicator was running.
        if(mSwipeLayout.isRefreshing())
        {
            mSwipeLayout.setRefreshing(false);
            getmListTweets().clear();
        }
        else if(mSwipeLayout.isLoadingMore())
            mSwipeLayout.setLoadingMore(false);
        else
            getmListTweets().clear();

        mNextPage = container.nextPage;
        // A null next page means there is nothing more to fetch, so load-more is turned off.
        mSwipeLayout.setLoadMoreEnabled(mNextPage != null);
        // The cast through the raw Collection lets the generic item list be added as GBTwitter
        // without a compile error. A non-tweet item would only fail later, when it is read.
        getmListTweets().addAll((Collection<? extends GBTwitter>) (Collection) container.items);

        ((BaseAdapter)mTweetsListView.getAdapter()).notifyDataSetChanged();

        // The banner is rebuilt after every retrieval, including load-more pages, so the page
        // infos shown always come from the latest response.
        initFirstCell();
    }

    /**
     * Reads the banner's fonts, colors and sizes from the section's Settings and hands them, with
     * the page infos, to the cover cell. It then forces the cover cell to firstCellHeight with no
     * margins. That last step runs even when no page infos arrived, in which case the cell keeps
     * its previous content.
     */
    private void initFirstCell()
    {
        GBLog.i(TAG, "initFirstCell");
        int usernameColor;
        int usernameSize;
        Typeface usernameTypeface;
        int descriptionColor;

        int descriptionSize;
        Typeface descriptionTypeface;
        int profileBackgroundColor;
        Typeface infosTypeFace;
        int infosTextColor;
        int infosTextSize;
        int followBorderColor;
        // The follow button background is always transparent, and the unselected text and the
        // border use the same followbuttoncoloroff setting.
        int followBackgroundColor = Color.TRANSPARENT;
        int followTextColor;
        int followingBackgroundColor;
        int followingTextColor;
        float profileCornerRadius;

        usernameColor = Settings.getGbsettingsSectionsBannertitlefontColor(mSectionId);
        usernameSize = Settings.getGbsettingsSectionsBannertitlefontSize(mSectionId);
        usernameTypeface =
            DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannertitlefontUrl(mSectionId));

        descriptionColor = Settings.getGbsettingsSectionsBannersubtitlefontColor(mSectionId);
        descriptionSize = Settings.getGbsettingsSectionsBannersubtitlefontSize(mSectionId);
        descriptionTypeface =
            DataManager.instance()
                .getTypeface(Settings.getGbsettingsSectionsBannersubtitlefontUrl(mSectionId));

        profileBackgroundColor = Settings.getGbsettingsSectionsBannerbackgroundcolor(mSectionId);
        infosTypeFace =
            DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannerinfosfontUrl(mSectionId));
        infosTextColor = Settings.getGbsettingsSectionsBannerinfosfontColor(mSectionId);
        infosTextSize = Settings.getGbsettingsSectionsBannerinfosfontSize(mSectionId);
        followTextColor = Settings.getGbsettingsSectionsFollowbuttoncoloroff(mSectionId);
        followingBackgroundColor = Settings.getGbsettingsSectionsFollowbuttonfillcolor(mSectionId);
        followingTextColor = Settings.getGbsettingsSectionsFollowbuttoncoloron(mSectionId);
        followBorderColor = Settings.getGbsettingsSectionsFollowbuttoncoloroff(mSectionId);
        profileCornerRadius = Settings.getGbsettingsSectionsProfilepicradius(mSectionId);

        if(getmPageInfos() != null)
            mBannerFirstCell.initUI(getActivity(), getmPageInfos().getBannerImage(), 
                    getmPageInfos().getLargethumbnail(), getmPageInfos().getFullName(), 
                    usernameColor, usernameTypeface, 
                    usernameSize, getmPageInfos().getBio(), 
                    descriptionColor, descriptionTypeface, 
                    descriptionSize, getmPageInfos().getNbTweets(), 
                    getmPageInfos().getNbFollowers(), getmPageInfos().getNbFollowing(), 
                    infosTextColor, infosTypeFace, 
                    infosTextSize, followBorderColor, 
                    followBackgroundColor, followTextColor, 
                    followingBackgroundColor, followingTextColor, 
                    profileCornerRadius, profileBackgroundColor, getmPageInfos().getScreenName(), getmPageInfos().getUserId());

        // The cast assumes the banner's parent is a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBannerFirstCell.getLayoutParams();
        params.height = firstCellHeight;
        params.setMargins(0, 0, 0, 0);
        mBannerFirstCell.setLayoutParams(params);
    }

    @Override
    public void itemsNotRetrieved()
    {
        GBLog.i(TAG, "itemsNotRetrieved");
        // On failure, only the spinner is stopped and the tweets already shown stay in place.
        if(mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);
        else if(mSwipeLayout.isLoadingMore()) mSwipeLayout.setLoadingMore(false);

        // The list is switched to the "gone fishing" state only when the app is deactivated.
        // itemsRetrieved undoes that state through unlockFromGoneFishing.
        if(DataManager.instance().isAppDeactivate())
        {
            mSwipeLayout.setLoadMoreEnabled(false);
            processGoneFishing(mTweetsListView);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see and affect the fragment's data.
     */
    public ArrayList<GBTwitter> getmListTweets()
    {
        return mListTweets;
    }

    public GBTwitterPageInfos getmPageInfos()
    {
        return mPageInfos;
    }

    public void setmPageInfos(GBTwitterPageInfos pageInfos)
    {
        this.mPageInfos = pageInfos;
    }

    /**
     * Estimates the list's total scroll offset in pixels. It treats row 0 as firstCellHeight tall
     * and every later row as tall as the current top child. With the top child at -50, a navbar of
     * 56, firstCellHeight 400, row height 300 and firstVisibleItem 3, the offset is 50 + 56 + 400
     * + 2 * 300 = 1106.
     */
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        View c = mTweetsListView.getChildAt(0);

        // Before the list has laid out any child, the banner is left as it is.
        if(c != null)
        {
            int scrollListY = -c.getTop() + mNavbarHeight;
            if(firstVisibleItem != 0)
            {
                scrollListY += firstCellHeight + (firstVisibleItem - 1) * c.getHeight();
            }
            setAnimationScrollingList(scrollListY);
        }
    }

    /**
     * Collapses the banner as scrollY grows. Its bottom becomes firstCellHeight - scrollY, so with
     * firstCellHeight 400 and scrollY 100 it is 300 px tall. At 400 or more it is hidden.
     */
    public void setAnimationScrollingList(int scrollY)
    {
        if(scrollY >= firstCellHeight)
        {
            mBannerFirstCell.setVisibility(View.INVISIBLE);
            mVisible = false;
        }
        else
        {
            mBannerFirstCell.setVisibility(View.VISIBLE);

            int bottom = - scrollY + firstCellHeight;
            mBannerFirstCell.layout(0, 0, screenWidth, bottom);
            // Child views are repositioned only when a background cover exists. The cover and blur
            // get a top of scrollY. The personal info gets a top of scrollY - scrollY/3 +
            // mNavbarHeight, so with scrollY 90 and navbar 56 that is 116, a third less offset
            // than the cover.
            if(mBannerFirstCell.getBackgroundCover() != null)
            {
                mBannerFirstCell.getMainContainer().layout(0, -scrollY, screenWidth, bottom + scrollY);
                mBannerFirstCell.getBackgroundCover().layout(0, scrollY, screenWidth, bottom + scrollY);
                mBannerFirstCell.getBackgroundCoverBlur().layout(0, scrollY, screenWidth, bottom + scrollY);
                mBannerFirstCell.getPersonalInfoContainer().layout(0, scrollY - scrollY /3 + mNavbarHeight, screenWidth, bottom + scrollY);
            }

            // Shadow and blur animation
            float velocityOpacity = 2f;
            // The fade runs twice as fast as the collapse. With firstCellHeight 400, scrollY 100
            // gives opacity 0.5, and from 200 onward the banner is fully transparent. Values are
            // clamped to [0, 1].
            float opacity = 1 - scrollY * velocityOpacity / firstCellHeight;
            opacity = opacity > 1 ? 1 : opacity;
            opacity = opacity < 0 ? 0 : opacity;
            mBannerFirstCell.setOpacity(opacity);

            // The bottom was just set to firstCellHeight - scrollY, so the header counts as
            // visible only when scrollY is exactly 0.
            mVisible = mBannerFirstCell.getBottom() == firstCellHeight;
        }
    }

    /**
     * Queried by the swipe layout this fragment registered itself with as header listener.
     */
    @Override
    public boolean isHeaderVisible()
    {
        return mVisible;
    }

    public TwitterListPhotoCoverCell getTwitterListPhotoCoverCell()
    {
        return mBannerFirstCell;
    }

    /**
     * Returns 0 until onCreateView has run.
     */
    public int getFirstCellHeight()
    {
        return firstCellHeight;
    }
}
