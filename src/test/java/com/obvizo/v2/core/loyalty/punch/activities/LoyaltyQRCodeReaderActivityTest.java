/*
 * Drives LoyaltyQRCodeReaderActivity through Robolectric. A punch card is opened from a plain
 * activity, the camera feature and permission are set per test, a code is fed to onQRCodeRead, and
 * the scan button submits it. Results come as local broadcasts collected in results, and refusals
 * come as toasts. The backend's copy of the card, under the section's loyalty url, decides whether
 * a punch succeeds.
 */
package com.obvizo.v2.core.loyalty.punch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.obvizo.raas.R;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.models.loyalty.GBPunchCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyQRCodeReaderActivityTest {

	@Rule
	public TestBackend backend = new TestBackend();

	static final String VALIDATION_URL = "https://shop.example/validate/r1";
	/**
	 * The card has two punches out of a size of 5; its reward's validation URL is the code that
	 * earns a punch.
	 */
	static final String CARD = "{id:'c1',punches:2,size:5,reward:{id:'r1',qrcodeValidationUrl:'" + VALIDATION_URL + "'}}";

	private final List<Intent> results = new ArrayList<Intent>();
	private ActivityController<LoyaltyQRCodeReaderActivity> controller;

	@Before
	public void setUp() throws Exception {
		backend.settings("{sections:{shop:{type:'loyalty',loyalty:{url:'/loyalty/cards'}}}}");
		// The card file sits under the section's loyalty url and is named after the card id.
		backend.file("loyalty/cards/c1.json", CARD);
		// Each broadcast on the result action is added to results, in arrival order.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent);
			}
		}, new IntentFilter(LoyaltyQRCodeReaderActivity.RECEIVER_RESULT_QRCODE_ACTION));
	}

	/**
	 * Sets the camera feature and, if granted, the camera permission before the reader starts,
	 * then opens the reader with the intent that startActivity built for the card.
	 */
	private LoyaltyQRCodeReaderActivity open(boolean camera, boolean granted, String card) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
		if (granted)
			shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		LoyaltyQRCodeReaderActivity.startActivity(from, "shop", new GBPunchCard(new JSONObject(card)));
		Intent intent = shadowOf(from).getNextStartedActivity();
		controller = Robolectric.buildActivity(LoyaltyQRCodeReaderActivity.class, intent).setup();
		return controller.get();
	}

	private static QRCodeReaderView reader(Activity activity) {
		ViewGroup center = (ViewGroup) activity.findViewById(R.id.layoutLoyaltyQRCodeReaderCenterContainer);
		// The reader view is the center container's first child and is absent when the camera
		// can't be used.
		return center.getChildCount() > 0 ? (QRCodeReaderView) center.getChildAt(0) : null;
	}

	private static void scan(Activity activity) {
		activity.findViewById(R.id.ibLoyaltyQRCodeReaderScanButton).performClick();
	}

	@Test
	public void aReadCodeIsPunchedAndTheCardBroadcast() throws Exception {
		LoyaltyQRCodeReaderActivity activity = open(true, true, CARD);
		// The camera runs after setup with the info text hidden, stops on pause and starts again
		// on resume.
		assertTrue(reader(activity).isCameraStarted());
		assertEquals(View.GONE, activity.findViewById(R.id.tvLoyaltyQRCodeReaderTextInfo).getVisibility());
		controller.pause();
		assertFalse(reader(activity).isCameraStarted());
		controller.resume();
		assertTrue(reader(activity).isCameraStarted());

		// The read text is upper-cased yet still earns the punch, so the match with the validation
		// URL ignores case; the broadcast keeps the text as it was read.
		activity.onQRCodeRead(VALIDATION_URL.toUpperCase(), null);
		scan(activity);
		TestBackend.await(() -> !results.isEmpty());
		Intent result = results.get(0);
		// Result code 3 marks a punch (a cancel gives 2, below), and the card comes back with 2 +
		// 1 = 3 punches.
		assertEquals(3, result.getIntExtra(LoyaltyQRCodeReaderActivity.RECEIVER_RESULT_EXTRA_KEY, -1));
		assertEquals(VALIDATION_URL.toUpperCase(), result.getStringExtra("RESULT_URL_KEY"));
		assertEquals(3, ((GBPunchCard) result.getSerializableExtra(LoyaltyQRCodeReaderActivity.RECEIVER_RESULT_EXTRA_PUNCH_CARD_OBJ)).getPunches());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noCodeOrAnotherCodeSendsNothing() throws Exception {
		LoyaltyQRCodeReaderActivity activity = open(true, true, CARD);
		// Scanning before any code was read shows a toast and stops the camera.
		scan(activity);
		assertEquals("No QR code found", ShadowToast.getTextOfLatestToast());
		assertFalse(reader(activity).isCameraStarted());

		activity.onQRCodeRead("https://elsewhere.example", null);
		scan(activity);
		assertEquals("This QR code is not valid", ShadowToast.getTextOfLatestToast());
		// After another code is refused, two seconds of main-looper time bring the camera back;
		// nothing is broadcast.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(reader(activity).isCameraStarted());
		assertTrue(results.isEmpty());
	}

	@Test
	public void refusalsAreShownAsToasts() throws Exception {
		// The backend's card has 5 punches of 5, though the card passed in has 2, so the server
		// copy decides that the card is full.
		backend.file("loyalty/cards/c1.json", CARD.replace("punches:2", "punches:5"));
		LoyaltyQRCodeReaderActivity activity = open(true, true, CARD);
		activity.onQRCodeRead(VALIDATION_URL, null);
		scan(activity);
		TestBackend.await(() -> "This card is full".equals(ShadowToast.getTextOfLatestToast()));

		// No file exists for card id 'unknown', so the backend has no card to punch.
		activity = open(true, true, CARD.replace("c1", "unknown"));
		activity.onQRCodeRead(VALIDATION_URL, null);
		scan(activity);
		TestBackend.await(() -> "No punch card available".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(results.isEmpty());
	}

	@Test
	public void theBackButtonCancels() throws Exception {
		LoyaltyQRCodeReaderActivity activity = open(true, true, CARD);
		findBackButton(activity.getWindow().getDecorView()).performClick();
		// The click's local broadcast is delivered through the main looper, hence the idle before
		// reading results.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, results.get(0).getIntExtra(LoyaltyQRCodeReaderActivity.RECEIVER_RESULT_EXTRA_KEY, -1));
		assertNull(results.get(0).getStringExtra("RESULT_URL_KEY"));
		assertTrue(activity.isFinishing());
	}

	/**
	 * Searches depth first for the first view whose content description is 'back', and returns
	 * null when there is none.
	 */
	private static View findBackButton(View view) {
		if ("back".equals(view.getContentDescription()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findBackButton(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void withoutCameraOrItsPermission() throws Exception {
		LoyaltyQRCodeReaderActivity activity = open(true, false, CARD);
		// Without the permission, the activity requests it with request code 0 and creates no
		// reader yet.
		assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertNull(reader(activity));
		// A denial shows the info text; a later grant creates the reader and starts its camera.
		activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
		TextView info = (TextView) activity.findViewById(R.id.tvLoyaltyQRCodeReaderTextInfo);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals("Camera access not authorized", info.getText().toString());
		activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(reader(activity).isCameraStarted());

		// With no camera feature, the info text says so and no reader is made, even though the
		// permission is granted.
		activity = open(false, true, CARD);
		assertEquals("No camera available", ((TextView) activity.findViewById(R.id.tvLoyaltyQRCodeReaderTextInfo)).getText().toString());
		assertNull(reader(activity));
	}
}
