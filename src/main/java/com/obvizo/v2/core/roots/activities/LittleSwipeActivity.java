/*
 * Root activity that puts a side menu of the settings' root targets next to the content area;
 * setContentWithMenu is given 96. On start it opens the section named by the intent's sectionId
 * extra, or else the first target. switchMenuEntry records the selected row, refreshes the adapter
 * and shows the section in the content area.
 */
package com.obvizo.v2.core.roots.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.obvizo.v2.core.roots.adapters.LittleSwipeListMenuAdapter;
import com.obvizo.v2.data.Settings;

import java.util.Arrays;

/**
 * The root with a narrow side menu, one row per section, beside the section shown
 */
public class LittleSwipeActivity extends Activity {

	private String[] mTargets;
	private LittleSwipeListMenuAdapter mAdapter;
	private int mContentId;
	private int mSelectedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTargets = Settings.getGbsettingsRootTargets();

		ListView menu = new ListView(this);
		mAdapter = new LittleSwipeListMenuAdapter(this, mTargets);
		menu.setAdapter(mAdapter);
		mContentId = SwipeActivity.setContentWithMenu(this, menu, 96);

		String sectionId = getIntent().getStringExtra("sectionId");
		// With no extra and an empty target list, sectionId stays null and no section is shown.
		if (sectionId == null && mTargets.length > 0)
			sectionId = mTargets[0];
		if (sectionId != null)
			switchMenuEntry(sectionId);
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	public void switchMenuEntry(String sectionId) {
		// An id that is not among the targets gives index -1, which is clamped to 0 so the first
		// row is highlighted.
		mSelectedIndex = Math.max(0, Arrays.asList(mTargets).indexOf(sectionId));
		mAdapter.notifyDataSetChanged();
		SwipeActivity.showSection(this, mContentId, sectionId, 0);
	}
}
