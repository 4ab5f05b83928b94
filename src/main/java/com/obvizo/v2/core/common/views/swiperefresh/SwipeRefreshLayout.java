/*
 * Judges vertical swipes on its first child, a ListView, from the finger's press and release
 * positions. onSwipe then chooses between refresh and load-more and calls the Callbacks. A single
 * TextView serves both states and is moved to the top or the bottom through its gravity. initUI
 * must run before the first touch, and setCallbacks before a swipe can fire. The owner must clear
 * the refreshing or loading flag when the work ends, because no new swipe is handled while either
 * flag is set.
 */
package com.obvizo.v2.core.common.views.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.raas.R;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Holds a list: a pull down at its top (while its header is visible) refreshes it, and a push up at its end
 * loads more when that is enabled. A "Loading" line shows while either runs.
 */
public class SwipeRefreshLayout extends FrameLayout {

	/**
	 * Lets the owner block a refresh, for example while the list header is scrolled away. A null
	 * listener means a refresh is always allowed.
	 */
	public interface HeaderListener {
		boolean isHeaderVisible();
	}

	public interface Callbacks {
		void onRefresh();

		void onLoadMore();
	}

	private Callbacks mCallbacks;
	private HeaderListener mHeaderListener;
	private TextView mLoadingView;
	private boolean mPullToRefresh;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	private boolean mLoadMoreEnabled;
	/**
	 * The Y position of the last ACTION_DOWN. It is the start point of the swipe distance measured
	 * at ACTION_UP.
	 */
	private float mDownY;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUI(String sectionId, SettingsConstants.CategoryTemplate categoryTemplate, boolean pullToRefresh, int loadMoreTextColor) {
		mPullToRefresh = pullToRefresh;
		mLoadingView = new TextView(getContext());
		mLoadingView.setText(R.string.loading);
		mLoadingView.setTextColor(loadMoreTextColor);
		mLoadingView.setGravity(Gravity.CENTER);
		mLoadingView.setVisibility(GONE);
		addView(mLoadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void setCallbacks(Callbacks callbacks) {
		mCallbacks = callbacks;
	}

	public void setHeaderListener(HeaderListener headerListener) {
		mHeaderListener = headerListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only DOWN and UP are looked at; moves in between are ignored, so the distance is the net
		// travel from press to release.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			mDownY = event.getY();
		else if (event.getActionMasked() == MotionEvent.ACTION_UP && !mRefreshing && !mLoadingMore)
			onSwipe(event.getY() - mDownY);
		// Every event still goes on to the children, so the list scrolls as usual while the swipe
		// is being judged.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Takes the gesture when no child does (a list gone behind "gone fishing"), so that a pull still refreshes
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Lays the list out inside this layout's padding, a negative one included (FrameLayout takes that as 0)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Child 0 is taken to be the list. The loading view, added later by initUI, keeps the
		// position FrameLayout gave it.
		getChildAt(0).layout(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
	}

	private void onSwipe(float distance) {
		ListView list = (ListView) getChildAt(0);
		// The navbar height doubles as the minimum swipe distance in pixels. With 48 px, a pull of
		// 60 px refreshes and a pull of 40 px does nothing.
		int threshold = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		// A positive distance means the finger moved down. A refresh needs pull-to-refresh on, the
		// list at its very top, and the header listener, if any, reporting its header visible.
		if (distance > threshold && mPullToRefresh && isAtTop(list) && (mHeaderListener == null || mHeaderListener.isHeaderVisible())) {
			setRefreshing(true);
			mCallbacks.onRefresh();
		} else if (distance < -threshold && mLoadMoreEnabled && list.getLastVisiblePosition() >= list.getCount() - 1) {
			setLoadingMore(true);
			mCallbacks.onLoadMore();
		}
	}

	/**
	 * The list is at its top when item 0 is the first visible one and its view has not scrolled
	 * above the top padding. A list with no child views counts as at its top.
	 */
	private static boolean isAtTop(ListView list) {
		View first = list.getChildAt(0);
		return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		// A refresh shows the loading line at the top, and load-more shows it at the bottom.
		showLoading(Gravity.TOP, refreshing);
	}

	public boolean isLoadingMore() {
		return mLoadingMore;
	}

	public void setLoadingMore(boolean loadingMore) {
		mLoadingMore = loadingMore;
		showLoading(Gravity.BOTTOM, loadingMore);
	}

	public void setLoadMoreEnabled(boolean loadMoreEnabled) {
		mLoadMoreEnabled = loadMoreEnabled;
	}

	private void showLoading(int gravity, boolean show) {
		((LayoutParams) mLoadingView.getLayoutParams()).gravity = gravity;
		mLoadingView.setVisibility(show ? VISIBLE : GONE);
		mLoadingView.requestLayout();
	}
}
