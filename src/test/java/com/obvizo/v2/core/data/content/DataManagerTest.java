/*
 * Runs DataManager against a TestBackend folder holding two twitter sections; one points at a file
 * that is never written, and the other serves a first page whose relative nextPage leads to a
 * second. The tests wait for the asynchronous answers through a Listener and TestBackend.await.
 * They check paging, failures, the deactivated state, file downloads and the defaults for absent
 * assets.
 */
package com.obvizo.v2.core.data.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.cocoahero.android.geojson.FeatureCollection;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.models.GBTwitterPageInfos;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	@Rule
	public TestBackend backend = new TestBackend();

	/** Records the last answer of DataManager */
	static class Listener implements IDataManager.ItemsListener {
		IDataManager.ItemsContainer container;
		boolean failed;

		public void itemsRetrieved(IDataManager.ItemsContainer c) { container = c; }

		public void itemsNotRetrieved() { failed = true; }

		/**
		 * Either callback ends a wait in TestBackend.await; a fresh Listener has neither and keeps
		 * it polling.
		 */
		boolean answered() { return container != null || failed; }
	}

	@Before
	public void setUp() throws Exception {
		// 'gone' points at /feeds/none.json, which no test writes, so fetching it fails.
		backend.settings("{sections:{tw:{type:'twitter',url:'/feeds/tw.json'},gone:{type:'twitter',url:'/feeds/none.json'}}}");
		backend.file("feeds/tw.json", "{items:[{id:'1',author:'Ann',screenName:'ann',text:'Hello'},{id:'2',text:'World'}],"
				+ "infos:{fullName:'Ann A.',nbTweets:'12',screenName:'ann'},nextPage:'/feeds/tw2.json'}");
		backend.file("feeds/tw2.json", "{items:[{id:'3',text:'Again'}]}");
	}

	private Listener fetch(String sectionId) throws Exception {
		Listener listener = new Listener();
		// The answer arrives later on the main looper, so fetch hands answered to await, which
		// idles the looper until the check holds or ten seconds pass.
		DataManager.instance().getItems(listener, sectionId, 0, true);
		TestBackend.await(listener::answered);
		return listener;
	}

	@Test
	public void aTwitterFeedReachesTheListenerThenItsNextPage() throws Exception {
		Listener first = fetch("tw");
		assertEquals(2, first.container.items.size());
		GBTwitter tweet = (GBTwitter) first.container.items.get(0);
		assertEquals("Ann", tweet.getAuthor());
		assertEquals("Hello", tweet.getText());
		assertEquals("Ann A.", ((GBTwitterPageInfos) first.container.infos).getFullName());
		// The relative nextPage '/feeds/tw2.json' comes back prefixed with the backend URL, ready
		// for getNextPage.
		assertEquals(backend.url() + "/feeds/tw2.json", first.container.nextPage);

		Listener next = new Listener();
		DataManager.instance().getNextPage(next, "tw", first.container.nextPage);
		TestBackend.await(next::answered);
		assertEquals("Again", ((GBTwitter) next.container.items.get(0)).getText());
		// tw2.json has no nextPage, so the container's nextPage is null, marking the last page.
		assertNull(next.container.nextPage);
	}

	@Test
	public void aMissingFeedIsNotRetrieved() throws Exception {
		assertTrue(fetch("gone").failed);
		// A section id missing from the settings fails the same way, and neither failure sets the
		// deactivated flag.
		assertTrue(fetch("unknown").failed);
		assertFalse(DataManager.instance().isAppDeactivate());
	}

	@Test
	public void theDeactivationAnswerHoldsUntilAGoodAnswer() throws Exception {
		// While the folder holds a file named 'deactivated', the feed fails and the flag is set; a
		// later fetch, after the file is deleted, succeeds and clears the flag.
		backend.file("deactivated", "");
		assertTrue(fetch("tw").failed);
		assertTrue(DataManager.instance().isAppDeactivate());
		new File(backend.folder, "deactivated").delete();
		assertEquals(2, fetch("tw").container.items.size());
		assertFalse(DataManager.instance().isAppDeactivate());
	}

	@Test
	public void kmlGeojsonAndPhotosAreDownloaded() throws Exception {
		backend.file("map.kml", "<kml/>");
		backend.file("map.geojson", "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[2.3,48.8]},\"properties\":{}}]}");
		backend.file("pin.png", "PNGDATA");
		// getKml takes a path relative to the base URL and getGeojson takes a full URL; both
		// return their result directly.
		assertEquals("<kml/>", DataManager.instance().getKml("/map.kml"));
		FeatureCollection collection = DataManager.instance().getGeojson(backend.url() + "/map.geojson");
		assertEquals(1, collection.getFeatures().size());

		String[] answer = new String[2];
		// getItemPhoto answers through a callback with the id and the local path of the file,
		// whose bytes match those served.
		DataManager.instance().getItemPhoto("pin", "/pin.png", (id, path) -> { answer[0] = id; answer[1] = path; }, 40, 40);
		TestBackend.await(() -> answer[1] != null);
		assertEquals("pin", answer[0]);
		assertArrayEquals("PNGDATA".getBytes("UTF-8"), Files.readAllBytes(new File(answer[1]).toPath()));
	}

	@Test
	public void absentSettingsFontsAndImagesGiveTheDefaults() {
		// Null or absent asset paths give Typeface.DEFAULT for fonts and null for bitmaps and
		// drawables, without throwing.
		assertEquals(Typeface.DEFAULT, DataManager.instance().getTypeface(null));
		assertEquals(Typeface.DEFAULT, DataManager.instance().getTypeface("fonts/absent.ttf"));
		assertNull(DataManager.instance().getSettingsBitmap(null));
		assertNull(DataManager.instance().getSettingsBitmap("images/absent.png"));
		assertNull(DataManager.instance().getSettingsDrawable("images/absent.png"));
	}
}
