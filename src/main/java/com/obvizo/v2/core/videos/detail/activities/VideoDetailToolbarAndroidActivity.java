package com.obvizo.v2.core.videos.detail.activities;

import android.app.Activity;

/**
 * A screen of the larger app that this part only names in its routes
 */
public class VideoDetailToolbarAndroidActivity extends Activity {
}
