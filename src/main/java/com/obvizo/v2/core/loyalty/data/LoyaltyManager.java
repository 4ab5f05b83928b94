/*
 * doPunchRequest queues the punch on a single worker thread. That thread resolves the section's
 * loyalty URL, POSTs the JSON body, and parses the answer as a card or as an error message. It
 * then posts the outcome to the main looper. Each request ends in exactly one listener call:
 * onRequestSuccess with fromCache false, or onRequestFailed with the server's message or null.
 */
package com.obvizo.v2.core.loyalty.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.loyalty.GBBaseModel;
import com.obvizo.v2.models.loyalty.GBPunchCard;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The loyalty API: POSTs {"cardId", "code"} to the section's loyalty URL (relative to the app's base URL), off the
 * UI thread. It answers the punched card, or an error {"message"}; the listener hears on the UI thread.
 */
public class LoyaltyManager {

	private static final String TAG = LoyaltyManager.class.getSimpleName();
	private static LoyaltyManager mInstance;

	/**
	 * One thread, so punch requests run one at a time in the order they are submitted.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	public enum GBLoyaltyApiRequestType {
		DO_PUNCHCARD_PUNCH
	}

	public interface GBLoyaltyApiListener {
		void onRequestListSuccess(GBLoyaltyApiRequestType requestType, List<GBBaseModel> listGbObjects, boolean fromCache);

		void onRequestSuccess(GBLoyaltyApiRequestType requestType, GBBaseModel gbObject, boolean fromCache);

		void onRequestFailed(GBLoyaltyApiRequestType requestType, String messageError);
	}

	public static LoyaltyManager instance() {
		if (mInstance == null)
			mInstance = new LoyaltyManager();
		return mInstance;
	}

	public void doPunchRequest(Context context, final GBLoyaltyApiListener listener, final GBPunchCard card, final String code, final String sectionId) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				GBPunchCard punched = null;
				String message = null;
				try {
					// The two-argument URL constructor resolves the settings' URL against the base
					// URL; an absolute URL in the settings replaces the base.
					URL url = new URL(new URL(GBApplication.getAppBaseUrl()), Settings.getGbsettingsSectionsLoyaltyUrl(sectionId));
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					try {
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/json");
						OutputStream out = connection.getOutputStream();
						out.write(new JSONObject().put("cardId", card.getId()).put("code", code).toString().getBytes("UTF-8"));
						out.close();
						// Only status 200 counts as success; any other status, 201 included, is
						// read as an error answer.
						boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
						// For a failed status the body comes from the error stream, where the
						// server puts its {"message"} object.
						JSONObject answer = new JSONObject(new String(Utils.readFully(ok ? connection.getInputStream() : connection.getErrorStream()), "UTF-8"));
						if (ok)
							punched = new GBPunchCard(answer);
						else
							message = answer.optString("message", null);
					} finally {
						// Runs even when writing or parsing throws, so the connection is released
						// either way.
						connection.disconnect();
					}
				} catch (Exception e) {
					// Any exception, such as a bad URL, a network failure or a body that is not
					// JSON, leaves both results null, so the listener hears onRequestFailed with a
					// null message.
					GBLog.e(TAG, "punch request failed: " + e);
				}
				// Final copies, so the UI runnable can read the worker's results.
				final GBPunchCard result = punched;
				final String error = message;
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						// A parsed card means success; otherwise the error message, possibly null,
						// is passed on.
						if (result != null)
							listener.onRequestSuccess(GBLoyaltyApiRequestType.DO_PUNCHCARD_PUNCH, result, false);
						else
							listener.onRequestFailed(GBLoyaltyApiRequestType.DO_PUNCHCARD_PUNCH, error);
					}
				});
			}
		});
	}
}
