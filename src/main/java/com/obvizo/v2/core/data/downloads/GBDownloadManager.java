package com.obvizo.v2.core.data.downloads;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.models.GBSound;

import java.io.File;

/**
 * The sounds downloaded for offline listening, kept in the app's download folder under their id
 */
public class GBDownloadManager {

	private static GBDownloadManager mInstance;

	public static GBDownloadManager instance() {
		if (mInstance == null)
			mInstance = new GBDownloadManager();
		return mInstance;
	}

	public File getDownloadFolder() {
		return new File(GBApplication.getAppContext().getFilesDir(), "downloads");
	}

	/**
	 * @return the path of the sound's downloaded file when it exists, else its stream URL
	 */
	public String getDataSource(GBSound item) {
		File file = new File(getDownloadFolder(), item.getId());
		return file.exists() ? file.getAbsolutePath() : item.getStreamUrl();
	}
}
