/*
 * Checks the routes NavigationAndDetailsFactory picks from the settings: which home activity each
 * root type opens, the slash-joined navigation path to each section, its refusal of cycles and
 * repeats, and which detail activity a section's type, detailTemplate and service select. The
 * detail tests also check how the items travel in the intent, either as a list of ids or as
 * Parcelables, along with the selected position, section id and subsection index.
 */
package com.obvizo.v2.core.common.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.obvizo.v2.core.articles.detail.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.core.articles.detail.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.events.detail.activities.EventDetailActivity;
import com.obvizo.v2.core.events.detail.activities.EventDetailMapActivity;
import com.obvizo.v2.core.maps.detail.activities.MapsDetailClassicActivity;
import com.obvizo.v2.core.photos.detail.activities.PhotoDetailActivity;
import com.obvizo.v2.core.roots.activities.FromScratchHomeActivity;
import com.obvizo.v2.core.roots.activities.GridHomeActivity;
import com.obvizo.v2.core.roots.activities.LargeTypoHomeActivity;
import com.obvizo.v2.core.roots.activities.LittleSwipeActivity;
import com.obvizo.v2.core.roots.activities.SlateHomeActivity;
import com.obvizo.v2.core.roots.activities.SwipeActivity;
import com.obvizo.v2.core.roots.activities.TabBarRootActivity;
import com.obvizo.v2.core.roots.activities.TypoHomeActivity;
import com.obvizo.v2.core.sounds.detail.activities.SoundCloudDetailActivity;
import com.obvizo.v2.core.sounds.detail.activities.SoundPodcastDetailToolbarAndroidActivity;
import com.obvizo.v2.core.sounds.detail.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.core.twitter.detail.activities.TweetDetailActivity;
import com.obvizo.v2.core.users.profile.activities.ProfilPublicDetailActivity;
import com.obvizo.v2.core.videos.detail.activities.VideoDetailClassicActivity;
import com.obvizo.v2.core.videos.detail.activities.VideoDetailToolbarSwipeActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBSoundCloud;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationAndDetailsFactoryTest {

	/**
	 * Loads the class named by the intent's component so it can be compared with an expected
	 * activity class; a class that can't be loaded fails the test.
	 */
	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theSplashscreenOpensTheRootOfTheSettings() throws Exception {
		// The splash finishes itself at once and starts the root; SwipeActivity is expected while
		// this test has loaded no settings of its own.
		Activity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		assertTrue(splash.isFinishing());
		assertEquals(SwipeActivity.class, classOf(shadowOf(splash).getNextStartedActivity()));

		// After a root of type 'little_swipe' is loaded, a new splash starts LittleSwipeActivity
		// instead.
		Settings.init(new JSONObject("{root:{type:'little_swipe',targets:['a']}}"));
		splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		assertEquals(LittleSwipeActivity.class, classOf(shadowOf(splash).getNextStartedActivity()));
	}

	@Test
	public void eachRootTypeHasItsActivity() throws Exception {
		// Built without setup(), so no lifecycle runs; the activity only serves as the Context for
		// the intents.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// Both tabbar types share TabBarRootActivity; little_swipe is left to the splash test
		// above.
		Object[][] roots = {{"tabbar", TabBarRootActivity.class}, {"tabbar_classic", TabBarRootActivity.class}, {"slate", SlateHomeActivity.class},
				{"typo", TypoHomeActivity.class}, {"large_typo", LargeTypoHomeActivity.class}, {"grid", GridHomeActivity.class},
				{"from_scratch", FromScratchHomeActivity.class}, {"swipe", SwipeActivity.class}};
		for (Object[] root : roots) {
			// Each round reloads settings that hold only root.type, so the expected class depends
			// on that string alone.
			Settings.init(new JSONObject().put("root", new JSONObject().put("type", root[0])));
			Intent intent = NavigationAndDetailsFactory.getNavigationIntent(activity, "s2");
			assertEquals(root[1], classOf(intent));
			assertEquals("s2", intent.getStringExtra("sectionId"));
		}
	}

	@Test
	public void pathsFollowTheNestedTargetsAndRefuseCycles() throws Exception {
		// Paths join section ids with '/' from a root target down: d is reached through a and c,
		// so its path is 'a/c/d', while b, a direct target, is just 'b'.
		Settings.init(new JSONObject("{root:{targets:['a','b']},sections:{a:{targets:['c']},c:{targets:['d']}}}"));
		// This call builds the paths from the settings just loaded, before any lookup.
		NavigationAndDetailsFactory.instance().createNavigationPathForEachSection();
		assertEquals("a/c/d", NavigationAndDetailsFactory.instance().getPathToSection("d"));
		assertEquals("b", NavigationAndDetailsFactory.instance().getPathToSection("b"));

		// Here c targets a again, closing the loop a, c, a: a gets no path, and neither does b,
		// which lies outside the loop.
		Settings.init(new JSONObject("{root:{targets:['a','b']},sections:{a:{targets:['c']},c:{targets:['a']}}}"));
		NavigationAndDetailsFactory.instance().createNavigationPathForEachSection();
		assertNull(NavigationAndDetailsFactory.instance().getPathToSection("b"));
		assertNull(NavigationAndDetailsFactory.instance().getPathToSection("a"));

		// Listing a twice in the same targets counts the same way: a gets no path.
		Settings.init(new JSONObject("{root:{targets:['a','a']}}"));
		NavigationAndDetailsFactory.instance().createNavigationPathForEachSection();
		assertNull(NavigationAndDetailsFactory.instance().getPathToSection("a"));
	}

	@Test
	public void detailIntentsByModuleTypeAndTemplate() throws Exception {
		// One section per route: the type picks the family, detailTemplate the layout, and service
		// 'soundcloud' picks a sound's route; podUp uses an agenda template and videoSwipe an
		// article one.
		Settings.init(new JSONObject("{sections:{"
				+ "art:{type:'article'},artUp:{type:'article',detailTemplate:'article_detail_toolbarup'},photo:{type:'photo'},"
				+ "video:{type:'video'},videoSwipe:{type:'video',detailTemplate:'article_detail_toolbar_swipe'},tweet:{type:'twitter'},"
				+ "pod:{type:'sound',detailTemplate:'sound_detail_toolbar_android'},podUp:{type:'sound',detailTemplate:'agenda_detail_classic'},"
				+ "cloud:{type:'sound',service:'soundcloud'},event:{type:'event'},eventMap:{type:'event',detailTemplate:'agenda_detail_banner'},"
				+ "map:{type:'maps_distant'},users:{type:'userlist'},what:{type:'elsewhere'},me:{type:'profile'}}}"));
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The same two sounds, ids '1' and '2', go to every section, so the route depends on the
		// section settings and not on the items' class.
		ArrayList<GBItem> sounds = new ArrayList<GBItem>(Arrays.asList(new GBSound(new JSONObject("{id:'1'}")), new GBSound(new JSONObject("{id:'2'}"))));
		ArrayList<GBItem> clouds = new ArrayList<GBItem>(Arrays.asList(new GBSoundCloud(new JSONObject("{id:'c'}"))));

		Object[][] routes = {{"art", ArticleDetailClassicActivity.class}, {"artUp", ArticleDetailToolbarUpActivity.class}, {"photo", PhotoDetailActivity.class},
				{"map", MapsDetailClassicActivity.class}};
		for (Object[] route : routes) {
			// The arguments after the items are the selected position 1 and the subsection index
			// 3.
			Intent intent = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(activity, (String) route[0], sounds, 1, 3);
			assertEquals(route[1], classOf(intent));
			// These four routes carry only the ids, as a string list under 'items'.
			assertEquals(Arrays.asList("1", "2"), intent.getStringArrayListExtra("items"));
			assertEquals(1, intent.getIntExtra("selectedItem", -1));
			assertEquals(route[0], intent.getStringExtra("sectionIndex"));
		}
		// These routes carry the items themselves as Parcelables under 'items', checked by the id
		// of the second item.
		Object[][] parcelRoutes = {{"video", VideoDetailClassicActivity.class}, {"videoSwipe", VideoDetailToolbarSwipeActivity.class},
				{"tweet", TweetDetailActivity.class}, {"pod", SoundPodcastDetailToolbarAndroidActivity.class},
				{"podUp", SoundPodcastDetailToolbarUpActivity.class}, {"event", EventDetailActivity.class}, {"eventMap", EventDetailMapActivity.class},
				{"users", ProfilPublicDetailActivity.class}};
		for (Object[] route : parcelRoutes) {
			Intent intent = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(activity, (String) route[0], sounds, 1, 3);
			assertEquals(route[1], classOf(intent));
			ArrayList<Parcelable> items = intent.getParcelableArrayListExtra("items");
			assertEquals("2", ((GBItem) items.get(1)).getId());
			assertEquals(route[0], intent.getStringExtra("sectionIndex"));
		}
		// The subsection index 3 reaches both kinds of route: pod with Parcelables and art with
		// ids.
		assertEquals(3, NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(activity, "pod", sounds, 0, 3).getIntExtra("subsectionIndex", -1));
		assertEquals(3, NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(activity, "art", sounds, 0, 3).getIntExtra("subsectionIndex", -1));

		// A sound section with service 'soundcloud' goes to SoundCloudDetailActivity and carries
		// the GBSoundCloud items as Parcelables.
		Intent cloud = NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(activity, "cloud", clouds, 0, 0);
		assertEquals(SoundCloudDetailActivity.class, classOf(cloud));
		assertEquals("c", ((GBSoundCloud) cloud.getParcelableArrayListExtra("items").get(0)).getId());
		// An unknown type, 'elsewhere', falls back to the splash screen, while a profile section
		// gets a null intent.
		assertEquals(SplashscreenActivity.class, classOf(NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(activity, "what", sounds, 0, 0)));
		assertNull(NavigationAndDetailsFactory.createDetailActivityIntentToDisplayItem(activity, "me", sounds, 0, 0));
	}
}
