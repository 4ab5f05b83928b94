package com.obvizo.v2.data.ads.cheetah;

import android.content.Context;
import android.net.Uri;

public class CheetahUtils {

	/**
	 * @return the banner URL: the base URL with the pool id as query parameter
	 */
	public static String buildUri(Context context, String baseUrl, String poolId) {
		// The pool id is percent-encoded, and any query parameters already in baseUrl are kept.
		return Uri.parse(baseUrl).buildUpon().appendQueryParameter("poolid", poolId).build().toString();
	}
}
