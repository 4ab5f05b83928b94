/*
 * Shows a section's tweets in a plain pull-to-refresh list with margins taken from settings.
 * onCreateView wires the swipe layout, the adapter, the click handling and the scroll listener,
 * then asks DataManager for the first page. DataManager answers through itemsRetrieved, which
 * replaces or appends tweets depending on whether a refresh or a load-more was pending, or through
 * itemsNotRetrieved, which only stops the progress indicators.
 */
package com.obvizo.v2.core.twitter.list.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.raas.R;
import com.obvizo.v2.core.common.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.core.common.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.twitter.detail.activities.TweetDetailActivity;
import com.obvizo.v2.core.twitter.list.adapters.TwitterListClassicAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBTwitter;

import java.util.ArrayList;
import java.util.Collection;

public class TwitterListClassic extends SimpleMulticatListFragment {

	private final static String TAG = TwitterListClassic.class.getSimpleName();
	private ListView mTweetsList;
	private SwipeRefreshLayout mSwipeLayout;
	private TwitterListClassicAdapter mAdapter;
	private ArrayList<GBTwitter> mListTweets = new ArrayList<GBTwitter>(0);

	public TwitterListClassic() {
	}

	public TwitterListClassic(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_listview_fragment, getContentView(), true);

		// Each margin is read from the section settings and applied as list padding further down.
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		// Set the Header Behaviour
		mNavbar = ((SimpleNavbarPagerFragment) getParentFragment()).mNavbar;
		mUnderNavBarRef = mFirstCell;
		// The parent must be a SimpleNavbarPagerFragment or these casts throw.
		mNavbarDisparition = ((SimpleNavbarPagerFragment) getParentFragment()).mNavBarEffect == SettingsConstants.NavbarEffect.HIDE;

		mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
		mSwipeLayout.initUI(mSectionId, mCategoryTemplate, Settings.getGbsettingsNavbarPulltorefresh(), Settings.getGbsettingsLoadmoreTextcolor());
		mSwipeLayout.setCallbacks(this);
		mTweetsList = (ListView) rootView.findViewById(R.id.list);

		UiUtils.reinitListView(mTweetsList);
		mTweetsList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mTweetsList.setPadding(marginLeft, marginTop, marginRight, marginBottom);

		mAdapter = new TwitterListClassicAdapter(this, getActivity(), mSectionId);
		mTweetsList.setAdapter(mAdapter);
		mTweetsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);

				// List position 0 opens nothing; position n opens tweet n - 1, so a tap on
				// position 3 sends selectedItem 2. This only happens for the classic detail
				// template.
				if ((position - 1) >= 0 && type == SettingsConstants.TemplateType.TWITTER_DETAIL_CLASSIC) {

					Intent intent = new Intent(getActivity(), TweetDetailActivity.class);
					intent.putParcelableArrayListExtra("items", getmListTweets());
					intent.putExtra("selectedItem", position - 1);
					intent.putExtra("sectionIndex", mSectionId);

					Activity activity = getActivity();
					GBLog.w(TwitterListClassic.TAG, activity.getClass().getName());

					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
				}
			}
		});
		// Scroll events go to the inherited scroll handling of SimpleMulticatListFragment.
		mTweetsList.setOnScrollListener(this);

		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return rootView;
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {

		unlockFromGoneFishing(mTweetsList, mAdapter);

		// pull to refresh
		if (mSwipeLayout.isRefreshing()) {
			// A refresh or a first load replaces the list, while a load-more appends to it.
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

		// A failed load keeps the current tweets; only a deactivated app also disables load-more
		// and hands the list to processGoneFishing.
		if (DataManager.instance().isAppDeactivate()) {
			mSwipeLayout.setLoadMoreEnabled(false);
			processGoneFishing(mTweetsList);
		}
	}

	// GETTER
	public ArrayList<GBTwitter> getmListTweets() {
		return mListTweets;
	}
}
