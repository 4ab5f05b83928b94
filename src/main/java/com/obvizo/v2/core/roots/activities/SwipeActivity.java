/*
 * Builds the root screen in code: a menu made by SwipeListMenuAdapter from the root targets sits
 * beside a content frame, and choosing a section swaps a fragment into that frame. onCreate wires
 * the group-click listener, lays out the views, then opens the section named by the "sectionId"
 * extra or else the first target. The selected group and subsection are kept here, and each setter
 * asks the adapter to redraw.
 */
package com.obvizo.v2.core.roots.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvizo.raas.R;
import com.obvizo.v2.core.roots.adapters.SwipeListMenuAdapter;
import com.obvizo.v2.core.twitter.list.fragments.TwitterListPagerFragment;
import com.obvizo.v2.data.Settings;

import java.util.Arrays;

/**
 * The root with a side menu of the sections (their subsections expand under them) beside the section shown
 */
public class SwipeActivity extends Activity {

	/**
	 * Built from the same targets array as the menu; its group count against the length of
	 * mTargets gives the offset that maps group positions to targets.
	 */
	private SwipeListMenuAdapter mAdapter;
	private int mContentId;
	private int mSelectedIndex;
	private int mSelectedSubindex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] targets = Settings.getGbsettingsRootTargets();

		ExpandableListView menu = new ExpandableListView(this);
		mAdapter = new SwipeListMenuAdapter(this, targets);
		menu.setAdapter(mAdapter);
		menu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// a section with subsections expands, the others are shown
				if (mAdapter.getChildrenCount(groupPosition) > 0)
					return false;
				// The group position is shifted by the profile offset to index mTargets: with an
				// offset of 1, group 0 opens mTargets[1].
				switchSwipeCategorieEntry(mAdapter.mTargets[groupPosition + getProfileOffset()], 0);
				setSelectedIndex(groupPosition);
				setSelectedSubindex(0);
				// Returning true consumes the click, while the false above leaves the list to
				// expand or collapse the group itself.
				return true;
			}
		});
		mContentId = setContentWithMenu(this, menu, 240);

		String sectionId = getIntent().getStringExtra("sectionId");
		// With no extra the first target opens; with no targets either, nothing is shown and the
		// selection stays 0.
		if (sectionId == null && targets.length > 0)
			sectionId = targets[0];
		if (sectionId != null) {
			// Maps the target index back to a group position: targets [a, b, c], offset 1 and id c
			// give 2 - 1 = 1. An unknown id gives -1 from indexOf, and so does index 0 with offset
			// 1; max clamps both to 0. No redraw is requested here.
			mSelectedIndex = Math.max(0, Arrays.asList(targets).indexOf(sectionId) - getProfileOffset());
			switchSwipeCategorieEntry(sectionId, 0);
		}
	}

	/**
	 * 1 when the profile section (the first target) is not shown as a group, else 0
	 */
	private int getProfileOffset() {
		return mAdapter.mTargets.length - mAdapter.getGroupCount();
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	/**
	 * Each setter refreshes the whole adapter, so setting index and subindex together redraws
	 * twice.
	 */
	public void setSelectedIndex(int selectedIndex) {
		mSelectedIndex = selectedIndex;
		mAdapter.notifyDataSetChanged();
	}

	public int getSelectedSubindex() {
		return mSelectedSubindex;
	}

	public void setSelectedSubindex(int selectedSubindex) {
		mSelectedSubindex = selectedSubindex;
		mAdapter.notifyDataSetChanged();
	}

	public void switchSwipeCategorieEntry(String sectionId, int subsectionIndex) {
		showSection(this, mContentId, sectionId, subsectionIndex);
	}

	/**
	 * Lays the menu (of that width in dp) beside a content frame
	 * @return the content frame's id
	 */
	static int setContentWithMenu(Activity activity, View menu, int menuWidthDp) {
		LinearLayout root = new LinearLayout(activity);
		// Width in pixels is dp times density, truncated: 240 dp at density 2.625 gives 630 px.
		root.addView(menu, new LinearLayout.LayoutParams((int) (menuWidthDp * activity.getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT));
		FrameLayout content = new FrameLayout(activity);
		content.setId(R.id.content_frame);
		// Width 0 with weight 1 gives the content frame all the width the menu leaves.
		root.addView(content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		activity.setContentView(root);
		return content.getId();
	}

	/**
	 * Puts the section's fragment in the content frame; a section that this app has no screen for shows nothing
	 */
	static void showSection(Activity activity, int contentId, String sectionId, int subsectionIndex) {
		FragmentManager fragmentManager = activity.getFragmentManager();
		Fragment fragment = createSectionFragment(sectionId, subsectionIndex);
		Fragment current = fragmentManager.findFragmentById(contentId);
		// A section with no fragment removes the old one so it is not left on screen; with no old
		// one nothing happens.
		if (fragment != null)
			fragmentManager.beginTransaction().replace(contentId, fragment).commit();
		else if (current != null)
			fragmentManager.beginTransaction().remove(current).commit();
	}

	private static Fragment createSectionFragment(String sectionId, int subsectionIndex) {
		// A missing or unmatched type reads as UNKNOWN and lands in default; only TWITTER gets a
		// fragment, and its template may be null.
		switch (Settings.getGbsettingsSectionsType(sectionId)) {
		case TWITTER:
			return new TwitterListPagerFragment(sectionId, subsectionIndex, Settings.getGbsettingsSectionsTemplate(sectionId));
		default:
			return null;
		}
	}
}
