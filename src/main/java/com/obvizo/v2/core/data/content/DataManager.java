package com.obvizo.v2.core.data.content;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.models.GBTwitterPageInfos;
import com.obvizo.v2.models.GBVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the sections' feeds and files from the backend (relative URLs resolve against the app's base URL),
 * off the UI thread, and answers on the UI thread. The fonts and images that the settings name ship in assets/.
 *
 * A feed is a JSON object: "items" (the section's items), "infos" (the page infos) and "nextPage" (the next
 * page's URL, absent on the last page). The backend answers HTTP 403 while the app is deactivated.
 */
public class DataManager implements IDataManager {

	private static final String TAG = DataManager.class.getSimpleName();
	private static DataManager mInstance;

	/**
	 * Each request starts at once on an idle or a new thread, so answers can arrive in any order.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written on worker threads and read on the UI thread.
	 */
	private volatile boolean mAppDeactivate = false;

	public static DataManager instance() {
		if (mInstance == null)
			mInstance = new DataManager();
		return mInstance;
	}

	/**
	 * Downloads the feed of the section, or of its subsection when it has one at that index
	 */
	public void getItems(ItemsListener listener, String sectionId, int subsectionIndex, boolean refresh) {
		// The subsection's URL wins whenever it has one; otherwise the section's URL is used.
		String url = Settings.getGbsettingsSectionsSubsectionsUrl(sectionId, subsectionIndex);
		getNextPage(listener, sectionId, url != null ? url : Settings.getGbsettingsSectionsUrl(sectionId));
	}

	/**
	 * Downloads a page of the section's feed: the first one, or the nextPage of the previous one
	 */
	public void getNextPage(final ItemsListener listener, final String sectionId, final String url) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ItemsContainer container = null;
				try {
					// Any failure (network, a status other than 200, or bad JSON) leaves result
					// null and ends in itemsNotRetrieved.
					container = parseFeed(sectionId, new JSONObject(new String(download(url), "UTF-8")));
				} catch (Exception e) {
					GBLog.e(TAG, "feed of section " + sectionId + " not retrieved: " + e);
				}
				final ItemsContainer result = container;
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						// a page that is gone, such as after a section switch or a rotation, has nowhere to show the answer
						if (listener instanceof Fragment && !((Fragment) listener).isAdded())
							return;
						if (result != null)
							listener.itemsRetrieved(result);
						else
							listener.itemsNotRetrieved();
					}
				});
			}
		});
	}

	private ItemsContainer parseFeed(String sectionId, JSONObject feed) {
		SettingsConstants.ModuleType type = Settings.getGbsettingsSectionsType(sectionId);
		ItemsContainer container = new ItemsContainer();
		List<GBItem> items = new ArrayList<GBItem>();
		JSONArray array = feed.optJSONArray("items");
		// A feed without "items" yields an empty list. Null entries and item types with no model
		// are skipped.
		for (int i = 0; array != null && i < array.length(); i++) {
			GBItem item = createItem(sectionId, type, array.optJSONObject(i));
			if (item != null)
				items.add(item);
		}
		container.items = items;
		// isNull holds both for a missing key and for JSON null, and either one marks the last
		// page. A relative nextPage resolves against the base URL.
		container.nextPage = feed.isNull("nextPage") ? null : resolve(feed.optString("nextPage"));
		JSONObject infos = feed.optJSONObject("infos");
		// Page infos are kept only for Twitter sections.
		if (infos != null && type == SettingsConstants.ModuleType.TWITTER)
			container.infos = new GBTwitterPageInfos(infos);
		return container;
	}

	private GBItem createItem(String sectionId, SettingsConstants.ModuleType type, JSONObject o) {
		if (o == null)
			return null;
		switch (type) {
		case TWITTER:
			return new GBTwitter(o);
		case SOUND:
			// A sound section served by SoundCloud gets its own model.
			return Settings.getGbsettingsSectionsService(sectionId) == SettingsConstants.Service.SOUNDCLOUD ? new GBSoundCloud(o) : new GBSound(o);
		case VIDEO:
			return new GBVideo(o);
		case EVENT:
			return new GBEvent(o);
		case MAPS_DISTANT:
			return new GBMaps(o);
		default:
			return null;
		}
	}

	public boolean isAppDeactivate() {
		return mAppDeactivate;
	}

	/**
	 * Downloads a KML document (call it off the UI thread)
	 */
	public String getKml(String url) throws IOException {
		return new String(download(url), "UTF-8");
	}

	/**
	 * Downloads and parses a GeoJSON feature collection (call it off the UI thread)
	 */
	public FeatureCollection getGeojson(String url) throws Exception {
		return (FeatureCollection) GeoJSON.parse(new String(download(url), "UTF-8"));
	}

	/**
	 * Downloads an image into the cache folder and answers its absolute path on the UI thread
	 */
	public void getItemPhoto(final String photoId, final String url, final ImageListener listener, int width, int height) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					File folder = new File(GBApplication.getAppContext().getCacheDir(), "images");
					folder.mkdirs();
					// The same URL always maps to the same file, and each download overwrites it.
					final File file = new File(folder, Integer.toHexString(url.hashCode()));
					byte[] image = download(url);
					FileOutputStream out = new FileOutputStream(file);
					out.write(image);
					out.close();
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.imageRetrieved(photoId, file.getAbsolutePath());
						}
					});
				} catch (IOException e) {
					// A failed download is only logged; the listener is never called.
					GBLog.e(TAG, "image " + url + " not retrieved: " + e);
				}
			}
		});
	}

	public Typeface getTypeface(String url) {
		if (url == null)
			return Typeface.DEFAULT;
		try {
			// A missing or unreadable font asset throws a RuntimeException, which falls back to
			// the default typeface.
			return Typeface.createFromAsset(GBApplication.getAppContext().getAssets(), url);
		} catch (RuntimeException e) {
			return Typeface.DEFAULT;
		}
	}

	public Bitmap getSettingsBitmap(String url) {
		if (url == null)
			return null;
		try {
			InputStream in = GBApplication.getAppContext().getAssets().open(url);
			// decodeStream returns null for data that is not an image.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	public Drawable getSettingsDrawable(String url) {
		Bitmap bitmap = getSettingsBitmap(url);
		return bitmap != null ? new BitmapDrawable(GBApplication.getAppContext().getResources(), bitmap) : null;
	}

	public Bitmap getBitmapFromResources(int resId) {
		return BitmapFactory.decodeResource(GBApplication.getAppContext().getResources(), resId);
	}

	private String resolve(String url) {
		try {
			// An absolute URL passes through unchanged, while a relative one is joined to the base
			// URL. MalformedURLException is an IOException, so an unparsable URL is returned as it
			// is.
			return new URL(new URL(GBApplication.getAppBaseUrl()), url).toString();
		} catch (IOException e) {
			return url;
		}
	}

	private byte[] download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
		try {
			int status = connection.getResponseCode();
			// A 403 marks the app deactivated, any 200 clears that mark, and other statuses leave
			// it as it was.
			if (status == HttpURLConnection.HTTP_FORBIDDEN)
				mAppDeactivate = true;
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + status + " for " + url);
			mAppDeactivate = false;
			return Utils.readFully(connection.getInputStream());
		} finally {
			// Runs on failure too, so the connection is always released.
			connection.disconnect();
		}
	}
}
