/*
 * Pager adapter that creates one fragment per page. It picks the photo, banner or classic list
 * fragment from the template and gives it the section id and position. Adds and removes made
 * during one pager update are gathered into a single FragmentTransaction, which finishUpdate
 * commits and runs at once. Pages are matched to views through the fragment's root view, so a page
 * counts as shown only once its fragment has created that view.
 */
package com.obvizo.v2.core.twitter.list.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.core.twitter.list.fragments.TwitterListBanner;
import com.obvizo.v2.core.twitter.list.fragments.TwitterListClassic;
import com.obvizo.v2.core.twitter.list.fragments.TwitterListPhoto;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The pages of a Twitter section, one per subsection (at least one), as child fragments of the list template
 */
public class TwitterListPagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private final String mSectionId;
	private final SettingsConstants.TemplateType mTemplate;
	/**
	 * The open transaction for the current update. It is null between updates and is created on
	 * first need by transaction().
	 */
	private FragmentTransaction mTransaction;

	public TwitterListPagerAdapter(FragmentManager fragmentManager, String sectionId, View firstCell, View underNavbar,
			SettingsConstants.TemplateType template) {
		mFragmentManager = fragmentManager;
		mSectionId = sectionId;
		mTemplate = template;
	}

	@Override
	public int getCount() {
		// With subsections disabled or a count of 0 there is still one page; 3 enabled subsections
		// give 3 pages.
		int count = Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) ? Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) : 0;
		return Math.max(1, count);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment page;
		if (mTemplate == SettingsConstants.TemplateType.TWITTER_LIST_PHOTO)
			page = new TwitterListPhoto(mSectionId, position);
		else if (mTemplate == SettingsConstants.TemplateType.TWITTER_LIST_BANNER)
			page = new TwitterListBanner(mSectionId, position);
		else
			page = new TwitterListClassic(mSectionId, position);
		// The fragment goes into the pager container's own id, so that container must have an id
		// set.
		transaction().add(container.getId(), page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		transaction().remove((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mTransaction != null) {
			// Committing with allowed state loss means an update after the activity saved its
			// state does not throw. executePendingTransactions then creates the fragment views at
			// once, so isViewFromObject can match them.
			mTransaction.commitAllowingStateLoss();
			mTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	private FragmentTransaction transaction() {
		if (mTransaction == null)
			mTransaction = mFragmentManager.beginTransaction();
		return mTransaction;
	}
}
