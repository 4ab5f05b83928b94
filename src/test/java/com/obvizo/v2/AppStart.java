/*
 * Opens SplashscreenActivity under Robolectric and then follows the chain of activities, building
 * each screen's next started intent into the next screen until a screen starts nothing. Before
 * that, the bundled settings.json is loaded with baseUrl replaced by the backend's URL, so every
 * request goes to the stubs/data folder.
 */
package com.obvizo.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.backend.BackendStandIn;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.data.Settings;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the app in Robolectric as Android would, over the backend stand-in serving stubs/data,
 * and prints what each screen shows. Kept out of the test suite's run; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendStandIn backend = BackendStandIn.start(new File("stubs/data"), 0);
		JSONObject settings = new JSONObject(new String(Files.readAllBytes(new File("src/main/assets/settings.json").toPath()), "UTF-8"));
		Settings.init(settings.put("baseUrl", backend.getUrl()));
		System.out.println("Backend stand-in: " + backend.getUrl());

		Activity activity = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("\n== " + next.getComponent().getShortClassName());
			// The screen is built from the very intent that launched it, so extras such as a
			// section id reach it.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// let the screen download and lay out its content
			for (int i = 0; i < 100; i++) {
				// 100 rounds of a 10 ms sleep plus an idle main looper give background downloads
				// about a second to post their results before the screen is printed.
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			print(activity.getWindow().getDecorView(), "");
		}
		backend.stop();
	}

	/**
	 * Prints visible texts depth first; a hidden view is skipped with its whole subtree, and each
	 * AdapterView adds '  - ' to its children's indent.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + (view instanceof android.widget.AdapterView ? "  - " : ""));
	}
}
