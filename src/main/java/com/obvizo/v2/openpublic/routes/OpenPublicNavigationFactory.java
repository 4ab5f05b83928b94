package com.obvizo.v2.openpublic.routes;

import android.app.Activity;
import android.content.Intent;

/**
 * The routes of the open-public apps; this app has none
 */
public class OpenPublicNavigationFactory {

	public static Intent getNavigationIntent(Activity packageContext, String sectionId) {
		return null;
	}
}
