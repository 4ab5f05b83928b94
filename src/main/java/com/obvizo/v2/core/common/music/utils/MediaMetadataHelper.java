/*
 * Builds MediaMetadataCompat records that describe a playable item, either from a sound item or
 * for a live section. Both item overloads set the same six keys: three standard ones and three
 * custom "__…" keys. They differ only in where the stream URL comes from. Live metadata carries
 * just the media id and a title looked up in Settings by section id.
 */
package com.obvizo.v2.core.common.music.utils;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

import com.obvizo.v2.core.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBSoundCloud;

public class MediaMetadataHelper {

	/**
	 * The stream URL is asked of GBDownloadManager's data source for this item, not read from the
	 * item itself.
	 */
	public static MediaMetadataCompat createMediaMetadata(GBSound item) {
		
		return new MediaMetadataCompat.Builder()
			.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.getId())
			.putString("__STREAM_URL__", GBDownloadManager.instance().getDataSource(item))
			.putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle())
			.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getAuthor())
			.putString("__UNFORMATTED_ID__", item.getUnformattedId())
			.putString("__LARGE_THUMBNAIL__", item.getLargeThumbnail())
			.build();
	}

	/**
	 * SoundCloud items supply their stream URL directly.
	 */
	public static MediaMetadataCompat createMediaMetadata(GBSoundCloud item) {
		
		return new MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.getId())
            .putString("__STREAM_URL__", item.getStreamUrl())
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getTitle())
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.getAuthor())
            .putString("__UNFORMATTED_ID__", item.getUnformattedId())
            .putString("__LARGE_THUMBNAIL__", item.getLargeThumbnail())
            .build();
	}

	public static MediaMetadataCompat createLiveMediaMetadata(String mediaId, String sectionId, Bundle bundle) {

		MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId);
		
		// Only whether the bundle is null matters here, since its contents are never read: a
		// non-null bundle picks the section title, a null one the section's live title.
		if (bundle != null) {
			builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, Settings.getGbsettingsSectionsTitle(sectionId));
		} else {
			builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, Settings.getGbsettingsSectionsLivetitle(sectionId));
		}
		
		return builder.build();
	}
}
