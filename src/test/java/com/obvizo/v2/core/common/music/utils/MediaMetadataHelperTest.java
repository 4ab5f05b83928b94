/*
 * Checks how MediaMetadataHelper fills a MediaMetadataCompat from a sound item or a live section.
 * The standard keys get the id, title and artist, and custom keys such as __STREAM_URL__ get the
 * rest. A downloaded file overrides the stream URL, and the Bundle argument picks the live title.
 */
package com.obvizo.v2.core.common.music.utils;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

import com.obvizo.v2.core.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBSoundCloud;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaMetadataHelperTest {

	@Test
	public void soundPlaysItsDownloadedFileElseItsStream() throws Exception {
		// The JSON uses single quotes and unquoted keys, which the lenient org.json parser on
		// Android accepts.
		GBSound sound = new GBSound(new JSONObject("{id:'s7',unformattedId:'7',title:'Song',author:'Ann',streamUrl:'http://x/7.mp3',largeThumbnail:'http://x/7.jpg'}"));
		MediaMetadataCompat streamed = MediaMetadataHelper.createMediaMetadata(sound);
		assertEquals("s7", streamed.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
		assertEquals("http://x/7.mp3", streamed.getString("__STREAM_URL__"));
		assertEquals("Song", streamed.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
		assertEquals("Ann", streamed.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
		assertEquals("7", streamed.getString("__UNFORMATTED_ID__"));
		assertEquals("http://x/7.jpg", streamed.getString("__LARGE_THUMBNAIL__"));

		// A file in the download folder named after the id 's7', not the unformatted id '7', makes
		// the stream URL that file's absolute path; an empty file is enough.
		File folder = GBDownloadManager.instance().getDownloadFolder();
		folder.mkdirs();
		File file = new File(folder, "s7");
		file.createNewFile();
		assertEquals(file.getAbsolutePath(), MediaMetadataHelper.createMediaMetadata(sound).getString("__STREAM_URL__"));
	}

	@Test
	public void soundCloudItem() throws Exception {
		GBSoundCloud item = new GBSoundCloud(new JSONObject("{id:'c1',title:'Mix',author:'DJ',streamUrl:'http://sc/1',largeThumbnail:'http://sc/1.jpg'}"));
		MediaMetadataCompat metadata = MediaMetadataHelper.createMediaMetadata(item);
		assertEquals("c1", metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
		assertEquals("http://sc/1", metadata.getString("__STREAM_URL__"));
		assertEquals("DJ", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
	}

	@Test
	public void liveStreamTitleDependsOnTheBundle() throws Exception {
		// An empty Bundle gives the section's title 'Radio' and a null Bundle gives its liveTitle
		// 'Radio live'; in both cases the media id is the first argument.
		Settings.init(new JSONObject("{sections:{radio:{title:'Radio',liveTitle:'Radio live'}}}"));
		assertEquals("Radio", MediaMetadataHelper.createLiveMediaMetadata("m", "radio", new Bundle()).getString(MediaMetadataCompat.METADATA_KEY_TITLE));
		MediaMetadataCompat live = MediaMetadataHelper.createLiveMediaMetadata("m", "radio", null);
		assertEquals("Radio live", live.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
		assertEquals("m", live.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
	}
}
