package com.obvizo.v2.core.sounds.detail.activities;

import android.app.Activity;

/**
 * A screen of the larger app that this part only names in its routes
 */
public class SoundPodcastDetailToolbarUpActivity extends Activity {
}
