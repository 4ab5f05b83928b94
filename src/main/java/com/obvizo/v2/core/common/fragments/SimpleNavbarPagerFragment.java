/*
 * Builds the section screen as one FrameLayout holding three layers: a content frame returned by
 * getContentView, then the category bar, then the navbar on top. The category bar's height comes
 * from getCategoryBarHeight, and a zero height hides the bar. SimpleMulticatListFragment pages
 * move this fragment's category bar and navbar while they scroll, through these public and
 * protected fields. initPagerBehaviour needs onCreateView to have built the category bar's titles
 * and mPager to be set before it runs.
 */
package com.obvizo.v2.core.common.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.raas.R;
import com.obvizo.v2.core.common.views.navbar.CommonNavbar;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * A section's pager, one page per subsection, under its navbar and its category bar (the subsection titles)
 */
public class SimpleNavbarPagerFragment extends Fragment {

	protected String mSectionId;
	protected int mSubsectionIndex;
	public CommonNavbar mNavbar;
	/**
	 * Read from the settings once, when the fragment object is constructed.
	 */
	public SettingsConstants.NavbarEffect mNavBarEffect = Settings.getGbsettingsNavbarEffect();
	protected ViewPager mPager;
	protected View mFirstCell;
	/**
	 * SimpleMulticatListFragment reaches this bar through getParentFragment and moves it by
	 * rewriting its top margin.
	 */
	protected LinearLayout mUnderNavbar;
	private FrameLayout mContentView;

	public SimpleNavbarPagerFragment() {
	}

	/**
	 * The fields stay unset here; onCreate fills them from this bundle.
	 */
	public SimpleNavbarPagerFragment(String pSectionId, int pSubsectionIndex) {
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

	/**
	 * @return the height of the section's category bar, 0 when it has none
	 */
	public static int getCategoryBarHeight(Resources res, String sectionId) {
		// With subsections off, or a count of 0 or 1, there is no bar whatever the template, so a
		// one-subsection section gets 0.
		if (!Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId) || Settings.getGbsettingsSectionsSubsectionsCount(sectionId) <= 1)
			return 0;
		switch (Settings.getGbsettingsSectionsCategoriesTemplate(sectionId)) {
		case CIRCLEBAND:
			return res.getDimensionPixelSize(R.dimen.circleband_height);
		case PAGER:
			return res.getDimensionPixelSize(R.dimen.category_pager_height);
		case DROPDOWN:
			return res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
		default:
			return 0;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		FrameLayout root = new FrameLayout(context);
		mContentView = new FrameLayout(context);
		// Later children draw above earlier ones, so the content sits at the bottom of the stack.
		root.addView(mContentView);

		int navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		int categoryBarHeight = getCategoryBarHeight(getResources(), mSectionId);
		mFirstCell = new View(context);
		// Its minimum height covers the navbar and the bar, for example 48 + 40 = 88 px.
		mFirstCell.setMinimumHeight(navbarHeight + categoryBarHeight);

		mUnderNavbar = new LinearLayout(context);
		mUnderNavbar.setBackgroundColor(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId));
		FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, categoryBarHeight);
		// A top margin of the navbar's height puts the bar just below the navbar, the same place
		// SimpleMulticatListFragment gives it when its margin equals the bar's height.
		barParams.topMargin = navbarHeight;
		root.addView(mUnderNavbar, barParams);
		if (categoryBarHeight == 0)
			mUnderNavbar.setVisibility(View.GONE);
		// Each title gets width 0 and weight 1, so the titles share the width equally, a third
		// each for three subsections. They are added even when the bar is hidden.
		for (int i = 0; i < Settings.getGbsettingsSectionsSubsectionsCount(mSectionId); i++) {
			TextView title = new TextView(context);
			title.setText(Settings.getGbsettingsSectionsSubsectionsTitle(mSectionId, i));
			title.setGravity(Gravity.CENTER);
			mUnderNavbar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}

		mNavbar = new CommonNavbar(context);
		mNavbar.setBackgroundColor(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId));
		mNavbar.overrideNavbarTextIfAny(Settings.getGbsettingsSectionsTitle(mSectionId));
		// Added last, the navbar draws over both the bar and the content.
		root.addView(mNavbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, navbarHeight));
		return root;
	}

	public ViewGroup getContentView() {
		return mContentView;
	}

	/**
	 * Binds the pager and the category bar: each follows the other; the pager opens on the subsection asked
	 */
	protected void initPagerBehaviour() {
		for (int i = 0; i < mUnderNavbar.getChildCount(); i++) {
			// A final copy per iteration lets each listener keep its own page index.
			final int page = i;
			mUnderNavbar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(page);
				}
			});
		}
		// A title click calls setCurrentItem, and the page change then comes back here to mark the
		// title.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectCategory(position);
			}
		});
		// ViewPager does not report the selection of the page it already shows, such as index 0 on
		// a new pager, so the title is also marked directly.
		mPager.setCurrentItem(mSubsectionIndex);
		selectCategory(mSubsectionIndex);
	}

	/**
	 * Only the child at the position ends up selected; a position past the last title leaves none
	 * selected.
	 */
	private void selectCategory(int position) {
		for (int i = 0; i < mUnderNavbar.getChildCount(); i++)
			mUnderNavbar.getChildAt(i).setSelected(i == position);
	}
}
