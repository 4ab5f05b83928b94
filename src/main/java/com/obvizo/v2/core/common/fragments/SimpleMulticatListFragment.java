package com.obvizo.v2.core.common.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.raas.R;
import com.obvizo.v2.core.common.views.navbar.CommonNavbar;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * A page of a section's pager: the list of a subsection's items, refreshed by a pull and extended by a push at its end.
 * Scrolling it moves its pager's category bar and, with the HIDE navbar effect, its navbar.
 */
public abstract class SimpleMulticatListFragment extends Fragment
		implements IDataManager.ItemsListener, AbsListView.OnScrollListener, SwipeRefreshLayout.Callbacks {

	protected String mSectionId;
	protected int mSubsectionIndex;
	protected View mFirstCell;
	protected CommonNavbar mNavbar;
	protected View mUnderNavBarRef;
	protected boolean mNavbarDisparition;
	protected SettingsConstants.CategoryTemplate mCategoryTemplate;
	protected int mNavbarHeight;
	protected int mUnderNavbarHeight;
	protected String mNextPage;
	protected boolean mUserScrolled;
	protected float mPreviousScaleY = 1;
	private FrameLayout mContentView;
	private TextView mGoneFishingView;

	/**
	 * The system recreates a fragment through this constructor; the section then comes back
	 * through the arguments read in onCreate.
	 */
	public SimpleMulticatListFragment() {
	}

	/**
	 * The section travels in the arguments rather than in fields, so it survives the fragment
	 * being recreated.
	 */
	public SimpleMulticatListFragment(String pSectionId, int pSubsectionIndex) {
		Bundle arguments = new Bundle();
		arguments.putString("sectionId", pSectionId);
		arguments.putInt("subsectionIndex", pSubsectionIndex);
		setArguments(arguments);
	}

	/**
	 * Reads the section from the arguments, which the system hands back when it recreates the fragment
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSectionId = getArguments().getString("sectionId");
		mSubsectionIndex = getArguments().getInt("subsectionIndex");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = new FrameLayout(inflater.getContext());
		mFirstCell = new View(inflater.getContext());
		mCategoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
		mNavbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		int categoryBarHeight = SimpleNavbarPagerFragment.getCategoryBarHeight(getResources(), mSectionId);
		// With no category bar, the navbar's height stands in as the distance the bars travel.
		mUnderNavbarHeight = categoryBarHeight > 0 ? categoryBarHeight : mNavbarHeight;
		return mContentView;
	}

	public ViewGroup getContentView() {
		return mContentView;
	}

	public View getFirstCell() {
		return mFirstCell;
	}

	// Refresh and load more
	@Override
	public void onRefresh() {
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
	}

	@Override
	public void onLoadMore() {
		DataManager.instance().getNextPage(this, mSectionId, mNextPage);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a drag by the finger arms onScroll, so scroll callbacks from layout or data changes
		// leave the bars where they are.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
			mUserScrolled = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Past this point mUnderNavBarRef must be set, and with the HIDE effect mNavbar as well.
		if (!mUserScrolled)
			return;
		// The reference row has left the screen: the category bar hides fully, and the navbar
		// slides fully up.
		if (!mUnderNavBarRef.isShown()) {
			setUnderNavbarMargin(-mUnderNavbarHeight);
			if (mNavbarDisparition)
				setNavbarMargin(0);
			return;
		}
		// The distance from the reference's bottom to the navbar's bottom, clamped to
		// 0..mUnderNavbarHeight. With a 56 px navbar, a 48 px bar and the reference's bottom at
		// 80, refBottom is 24, so the bar sits half hidden.
		int refBottom = mUnderNavBarRef.getBottom() - mNavbarHeight;
		int bottom = Math.max(0, Math.min(refBottom, mUnderNavbarHeight));
		setUnderNavbarMargin(bottom);
		if (mNavbarDisparition) {
			setNavbarMargin(bottom);
			// Ranges from 0 to 1; 24 / 48 gives 0.5.
			float scaleY = Math.min(1, (float) bottom / mUnderNavbarHeight);
			mNavbar.setAspectScaleAnim(mPreviousScaleY, scaleY);
			// Kept so that the next animation starts where this one ended.
			mPreviousScaleY = scaleY;
			mNavbar.checkNavBarLayout(refBottom);
		}
	}

	/**
	 * Places the category bar: fully under the navbar at the bar's height, hidden behind it at 0 and below
	 */
	public void setUnderNavbarMargin(int margin) {
		// The parent must be a SimpleNavbarPagerFragment, or this cast throws. The margin runs
		// from navbarHeight - barHeight (hidden) to navbarHeight (fully shown).
		View bar = ((SimpleNavbarPagerFragment) getParentFragment()).mUnderNavbar;
		((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).topMargin = mNavbarHeight - mUnderNavbarHeight + margin;
		bar.requestLayout();
	}

	/**
	 * Places the navbar: in place at the category bar's height, slid up by that height at 0
	 */
	public void setNavbarMargin(int margin) {
		((ViewGroup.MarginLayoutParams) mNavbar.getLayoutParams()).topMargin = margin - mUnderNavbarHeight;
		mNavbar.requestLayout();
	}

	/**
	 * The list gives way to the "gone fishing" message of a deactivated app
	 */
	public void processGoneFishing(ListView list) {
		list.setVisibility(View.GONE);
		// Created once and reused on every later call.
		if (mGoneFishingView == null) {
			mGoneFishingView = new TextView(getActivity());
			mGoneFishingView.setText(R.string.gone_fishing);
			mGoneFishingView.setGravity(Gravity.CENTER);
			mContentView.addView(mGoneFishingView);
		}
		mGoneFishingView.setVisibility(View.VISIBLE);
	}

	public void unlockFromGoneFishing(ListView list, BaseAdapter adapter) {
		// Does nothing unless the message is showing.
		if (mGoneFishingView == null || mGoneFishingView.getVisibility() != View.VISIBLE)
			return;
		mGoneFishingView.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		// Setting the adapter again makes the list rebuild its rows.
		list.setAdapter(adapter);
	}
}
