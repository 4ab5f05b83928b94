/*
 * Stand-in for the support library's MediaMetadataCompat, which no served support-v4 holds (r7 predates it).
 * Only the members the app calls; the work is handed to the framework's android.media.MediaMetadata.
 */
package android.support.v4.media;

import android.media.MediaMetadata;

public final class MediaMetadataCompat {

	public static final String METADATA_KEY_MEDIA_ID = MediaMetadata.METADATA_KEY_MEDIA_ID;
	public static final String METADATA_KEY_TITLE = MediaMetadata.METADATA_KEY_TITLE;
	public static final String METADATA_KEY_ARTIST = MediaMetadata.METADATA_KEY_ARTIST;

	private final MediaMetadata mMetadata;

	private MediaMetadataCompat(MediaMetadata metadata) {
		mMetadata = metadata;
	}

	public String getString(String key) {
		return mMetadata.getString(key);
	}

	public static final class Builder {

		private final MediaMetadata.Builder mBuilder = new MediaMetadata.Builder();

		public Builder putString(String key, String value) {
			mBuilder.putString(key, value);
			return this;
		}

		public MediaMetadataCompat build() {
			return new MediaMetadataCompat(mBuilder.build());
		}
	}
}
