package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.os.Bundle;

import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;

/**
 * The launcher: builds the navigation paths, then opens the root of the settings
 */
public class SplashscreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NavigationAndDetailsFactory.instance().createNavigationPathForEachSection();
		startActivity(NavigationAndDetailsFactory.getNavigationIntent(this, null));
		finish();
	}
}
