/*
 * Shows a section's tweets in a pull-to-refresh list under a profile banner cell that scrolls away
 * with a parallax effect. onCreateView works out the top offset from the navbar and any category
 * bar, wires the swipe layout and adapter, and asks DataManager for the first page. DataManager
 * then calls itemsRetrieved or itemsNotRetrieved. itemsRetrieved replaces or appends tweets,
 * stores the page infos and rebuilds the banner from them. While the user scrolls, onListScroll
 * turns the first visible row's offset into a scroll distance, setAnimationScrollingList moves,
 * shrinks or hides the banner from it, and isHeaderVisible reports the outcome to the swipe
 * layout.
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
import com.obvizo.v2.core.twitter.list.adapters.TwitterListBannerAdapter;
import com.obvizo.v2.core.twitter.list.views.TwitterListBannerCoverCell;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.models.GBTwitterPageInfos;

import java.util.ArrayList;
import java.util.Collection;

public class TwitterListBanner extends SimpleMulticatListFragment implements SwipeRefreshLayout.HeaderListener {

	private final static String TAG = TwitterListPhoto.class.getSimpleName();
	private ListView mTweetsList;
	private SwipeRefreshLayout mSwipeLayout;
	private TwitterListBannerCoverCell firstCell;
	/**
	 * Tweets shown by this fragment, filled by itemsRetrieved and handed whole to the detail
	 * screen on a click.
	 */
	private ArrayList<GBTwitter> mListTweets = new ArrayList<GBTwitter>(0);
	private GBTwitterPageInfos mPageInfos;
	/**
	 * Banner height in px; set to 0 when no page infos have been loaded, so the scroll maths then
	 * treat the banner as absent.
	 */
	private int firstCellHeight; // please note height in px
	/**
	 * Space above the list, in px: the navbar height plus the category bar height when one is
	 * shown.
	 */
	private int listTotalTopMargin;
	private int screenWidth;
	/**
	 * Set by setAnimationScrollingList and returned from isHeaderVisible; it starts true, before
	 * any scroll has happened.
	 */
	private boolean mVisible = true;
	private TwitterListBannerAdapter adapter;

	public TwitterListBanner() {
	}

	public TwitterListBanner(final String pSectionId, final int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_banner_separated_fragment, getContentView(), true);

		firstCell = (TwitterListBannerCoverCell) rootView.findViewById(R.id.firstCell);
		firstCell.setClickable(true);

		int marginLeft = 0;
		int marginRight = 0;
		int marginBottom = 0;
		// The category bar height is added only when subsections are enabled and there is more
		// than one of them. For example, a navbar of 150 px and a pager bar of 120 px give 270 px;
		// any other template adds nothing.
		listTotalTopMargin = mNavbarHeight;
		if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
			if (mCategoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
				listTotalTopMargin += getResources().getDimensionPixelSize(R.dimen.circleband_height);
			} else if (mCategoryTemplate == SettingsConstants.CategoryTemplate.PAGER) {
				listTotalTopMargin += getResources().getDimensionPixelSize(R.dimen.category_pager_height);
			} else if (mCategoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN) {
				listTotalTopMargin += getResources().getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
			}
		}

		// Initialize the firstCell default height in px
		firstCellHeight = getResources().getDimensionPixelSize(R.dimen.twitter_banner_h);
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		// Set the Header Behaviour
		mNavbar = ((SimpleNavbarPagerFragment) getParentFragment()).mNavbar;
		mUnderNavBarRef = mFirstCell;
		// The parent must be a SimpleNavbarPagerFragment or these casts throw; the navbar only
		// disappears when the parent's effect is HIDE.
		mNavbarDisparition = ((SimpleNavbarPagerFragment) getParentFragment()).mNavBarEffect == SettingsConstants.NavbarEffect.HIDE;

		mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
		mSwipeLayout.initUI(mSectionId, mCategoryTemplate, Settings.getGbsettingsNavbarPulltorefresh(), Settings.getGbsettingsLoadmoreTextcolor());
		mSwipeLayout.setCallbacks(this);
		// Registered as header listener so the swipe layout can ask isHeaderVisible whether the
		// banner is showing.
		mSwipeLayout.setHeaderListener(this);
		mTweetsList = (ListView) rootView.findViewById(R.id.list);

		UiUtils.reinitListView(mTweetsList);

		mSwipeLayout.setPadding(marginLeft, 0, marginRight, 0);
		// The top padding starts the first row below the navbar and category bar, at the same
		// height where the banner cell is laid out.
		mTweetsList.setPadding(0, listTotalTopMargin, 0, marginBottom);

		adapter = new TwitterListBannerAdapter(this, getActivity(), mSectionId);
		adapter.setOnTwitterItemClick(new TwitterListBannerAdapter.OnTwitterItemClick() {

			@Override
			public void onItemClick(int listItemPosition) {

				// Negative positions are ignored, and only the classic detail template opens a
				// detail screen; any other template makes the click do nothing.
				if (listItemPosition >= 0) {

					SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);

					if (type == SettingsConstants.TemplateType.TWITTER_DETAIL_CLASSIC) {

						Intent intent = new Intent(getActivity(), TweetDetailActivity.class);
						// The detail screen receives the full tweet list plus the tapped index, so
						// that index must match a position in getmListTweets.
						intent.putParcelableArrayListExtra("items", getmListTweets());
						intent.putExtra("selectedItem", listItemPosition);
						intent.putExtra("sectionIndex", mSectionId);

						Activity activity = getActivity();
						GBLog.w(TwitterListBanner.TAG, activity.getClass().getName());

						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
					}
				}
			}
		});

		mTweetsList.setAdapter(adapter);
		mTweetsList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Banner movement is gated on a touch drag, so scroll events that come before the
				// user drags the list leave the banner where it is.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mUserScrolled = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mUserScrolled) {
					onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					TwitterListBanner.super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}

		});

		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return rootView;
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {

		// Page infos are stored before the list changes so that initFirstCell, called at the end,
		// builds the banner from this response.
		setmPageInfos((GBTwitterPageInfos) container.infos);

		unlockFromGoneFishing(mTweetsList, adapter);

		// pull to refresh
		if (mSwipeLayout.isRefreshing()) {
			// A refresh replaces the list, a load-more keeps it and appends, and any other
			// response is treated as a first load and replaces it.
			mSwipeLayout.setRefreshing(false);
			getmListTweets().clear();
		} else if (mSwipeLayout.isLoadingMore()) {
			// load more
			mSwipeLayout.setLoadingMore(false);
		} else {
			// clear first
			getmListTweets().clear();
		}

		mNextPage = container.nextPage;
		// A null next page marks the last page and turns load-more off.
		mSwipeLayout.setLoadMoreEnabled(mNextPage != null);

		// Add all the tweets
		getmListTweets().addAll((Collection<? extends GBTwitter>) (Collection) container.items);

		((BaseAdapter) mTweetsList.getAdapter()).notifyDataSetChanged();

		// Init the first cell
		initFirstCell();
	}

	private void initFirstCell() {

		int usernameColor = Settings.getGbsettingsSectionsProfiletitlefontColor(mSectionId);

		int usernameSize = Settings.getGbsettingsSectionsProfiletitlefontSize(mSectionId);

		Typeface usernameTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsProfiletitlefontUrl(mSectionId));

		int bannerBackgroundColor = Settings.getGbsettingsSectionsBannerbackgroundcolor(mSectionId);

		Typeface infosTypeFace = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsProfilesubtitlefontUrl(mSectionId));

		int infosTextColor = Settings.getGbsettingsSectionsProfilesubtitlefontColor(mSectionId);

		int infosTextSize = Settings.getGbsettingsSectionsProfilesubtitlefontSize(mSectionId);
		
		// Follow - background color off
		int followBackgroundColor = Color.TRANSPARENT;
		
		int followTextColor = Settings.getGbsettingsSectionsFollowbuttoncoloroff(mSectionId);

		// Following - background color on
		int followingBackgroundColor = Settings.getGbsettingsSectionsFollowbuttonfillcolor(mSectionId);
		
		int followingTextColor = Settings.getGbsettingsSectionsFollowbuttoncoloron(mSectionId);

		int followBorderColor = Settings.getGbsettingsSectionsFollowbuttoncoloroff(mSectionId);

		float profileCornerRadius = Settings.getGbsettingsSectionsProfilepicradius(mSectionId);

		if (getmPageInfos() != null) {

			// Restores the full height in case an earlier response without infos collapsed the
			// banner to 0.
			firstCellHeight = getResources().getDimensionPixelSize(R.dimen.twitter_banner_h);
			firstCell.initUI(getActivity(), bannerBackgroundColor, getmPageInfos().getLargethumbnail(), profileCornerRadius, getmPageInfos()
					.getFullName(), usernameColor, usernameTypeface, usernameSize, getmPageInfos().getNbTweets(), getmPageInfos().getNbFollowers(),
					getmPageInfos().getNbFollowing(), infosTextColor, infosTypeFace, infosTextSize, followBorderColor, followBackgroundColor,
					followTextColor, followingBackgroundColor, followingTextColor, getmPageInfos().getScreenName(), getmPageInfos().getUserId());

		} else {

			// There is no infos loaded
			firstCell.initUI(getActivity(), bannerBackgroundColor, null, profileCornerRadius, null, usernameColor, usernameTypeface, usernameSize,
					null, null, null, infosTextColor, infosTypeFace, infosTextSize, followBorderColor, followBackgroundColor, followTextColor,
					followingBackgroundColor, followingTextColor, "", "");

			// Without infos the banner collapses to 0 px and the list's bottom padding is reset to
			// 0.
			firstCellHeight = 0;
			mTweetsList.setPadding(0, listTotalTopMargin, 0, 0);
		}

		// The banner's height and top margin are written into its layout params so that it sits
		// directly under the navbar and category bar.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) firstCell.getLayoutParams();
		params.height = firstCellHeight;
		params.setMargins(0, listTotalTopMargin, 0, 0);

		firstCell.setLayoutParams(params);

	}

	@Override
	public void itemsNotRetrieved() {

		// pull to refresh
		if (mSwipeLayout.isRefreshing()) {
			mSwipeLayout.setRefreshing(false);
		} else if (mSwipeLayout.isLoadingMore()) {
			// load more
			mSwipeLayout.setLoadingMore(false);
		}

		// The list is left as it was on failure; only when the app is deactivated is load-more
		// disabled and the list handed to processGoneFishing, which itemsRetrieved undoes with
		// unlockFromGoneFishing.
		if (DataManager.instance().isAppDeactivate()) {
			mSwipeLayout.setLoadMoreEnabled(false);
			processGoneFishing(mTweetsList);
		}
	}

	// GETTER & SETTER

	public ArrayList<GBTwitter> getmListTweets() {
		return mListTweets;
	}

	public GBTwitterPageInfos getmPageInfos() {
		return mPageInfos;
	}

	public void setmPageInfos(GBTwitterPageInfos mPageInfos) {
		this.mPageInfos = mPageInfos;
	}

	// LIST VIEW SCOLL

	public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// This is the scrolling in the listView.
		View c = mTweetsList.getChildAt(0); // this is the first visible row
		if (c != null) {
			int scrollListY;
			// While row 0 is at the top, its offset alone gives the scroll: with a 270 px top
			// margin and the row's top at 200, scrollListY is 70, and an unscrolled list gives 0.
			if (firstVisibleItem == 0) {
				scrollListY = -c.getTop() + listTotalTopMargin;
			} else {
				// Further down, row 0 is counted as firstCellHeight tall and every later row as
				// tall as the current first row. With margin 270, banner 400, firstVisibleItem 3,
				// top -20 and height 100, this gives 20 + 270 + 400 + 200 = 890.
				scrollListY = (-c.getTop() + listTotalTopMargin) + firstCellHeight + ((firstVisibleItem - 1) * c.getHeight());
			}

			setAnimationScrollingList(scrollListY);
		}
	}

	/**
	 * Once the scroll reaches the banner height plus the top margin, the banner is made invisible.
	 * Below that, its bottom edge follows the scroll one-for-one while its top moves at a quarter
	 * speed, which gives the parallax.
	 */
	public void setAnimationScrollingList(int scrollY) {

		// Add the listTotalTopMargin because when we are scrolling,
		// this should be taken into account

		if (scrollY >= firstCellHeight + listTotalTopMargin) {
			firstCell.setVisibility(View.INVISIBLE);
			mVisible = false;
		} else {
			// Set the visualisation
			firstCell.setVisibility(View.VISIBLE);

			// Height
			int bottom = -scrollY + firstCellHeight + listTotalTopMargin;

			// Effects
			// Layout the first cell
			// factor for the parallax effect
			int factor = 4;
			// With margin 270, banner 400 and scrollY 200, the cell is laid out from 270 - 50 =
			// 220 down to -200 + 400 + 270 = 470.
			firstCell.layout(0, listTotalTopMargin - (scrollY / factor), screenWidth, bottom);

			// Counted as visible only while the top edge still sits at the navbar height. Integer
			// division keeps the top unchanged for a scroll of 0 to 3 px when no category bar is
			// shown.
			if (firstCell.getTop() == mNavbarHeight) {
				mVisible = true;
			} else {
				mVisible = false;
			}
		}
	}

	@Override
	public boolean isHeaderVisible() {
		return mVisible;
	}

	public TwitterListBannerCoverCell getTwitterListBannerCoverCell() {
		return firstCell;
	}

	public int getFirstCellHeight() {
		return firstCellHeight;
	}
}
