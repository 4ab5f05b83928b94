package com.obvizo.v2.core.twitter.detail.activities;

import android.app.Activity;

/**
 * A screen of the larger app that this part only names in its routes
 */
public class TweetDetailActivity extends Activity {
}
