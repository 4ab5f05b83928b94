/*
 * Builds the activity layout in code: a vertical LinearLayout with the navbar on top at its
 * natural height, and a frame below it. Subclasses fill that frame through mContent after calling
 * super.onCreate.
 */
package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.views.navbar.CommonNavbar;

/**
 * An activity with a navbar above a content frame
 */
public class GBNavbarActivity extends Activity {

	protected CommonNavbar mNavBar;
	protected ViewGroup mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mNavBar = new CommonNavbar(this);
		root.addView(mNavBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mContent = new FrameLayout(this);
		// A height of 0 with weight 1 makes the content frame take all the height left under the
		// navbar.
		root.addView(mContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}
}
