/*
 * Hosts a view pager of tweet list pages for one section, passing the chosen list template on to
 * TwitterListPagerAdapter, which builds the child fragments.
 */
package com.obvizo.v2.core.twitter.list.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.raas.R;
import com.obvizo.v2.core.common.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.core.twitter.list.adapters.TwitterListPagerAdapter;
import com.obvizo.v2.data.SettingsConstants;

public class TwitterListPagerFragment extends SimpleNavbarPagerFragment {

	private SettingsConstants.TemplateType mTemplateType;
	private TwitterListPagerAdapter adapter;

	public TwitterListPagerFragment() {
	}

	public TwitterListPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {
		super(pSectionId, pSubsectionIndex);
		// The template is stored in the arguments bundle, which must already exist here, so that a
		// recreated fragment still has it.
		getArguments().putSerializable("template", template);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Read before super.onCreateView so that the template comes from the arguments and not
		// from a field that may be unset after recreation.
		mTemplateType = (SettingsConstants.TemplateType) getArguments().getSerializable("template");
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_pager_fragment, getContentView(), true);

		mPager = (ViewPager) rootView.findViewById(R.id.multicat_pager);
		// Child fragments go through getChildFragmentManager, so their lifecycle is nested inside
		// this fragment.
		adapter = new TwitterListPagerAdapter(getChildFragmentManager(), mSectionId, mFirstCell, mUnderNavbar, mTemplateType);
		mPager.setAdapter(adapter);
		initPagerBehaviour();

		return rootView;
	}
}
