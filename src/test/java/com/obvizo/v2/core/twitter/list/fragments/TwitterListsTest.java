/*
 * Drives the twitter list section end to end under Robolectric. The TestBackend serves the
 * settings and feed JSON, and a SwipeActivity shows the section's pager fragment, whose pages are
 * classic, photo or banner list fragments picked by the template setting. Helpers wait for pages
 * and rows to appear, flatten a view's visible texts, and send touch events through the window.
 * That way pull to refresh, load more, scrolling and taps pass through the real touch handling.
 * Adapter position 0 in each list is the header cell, so tweet rows start at 1.
 */
package com.obvizo.v2.core.twitter.list.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.raas.R;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.core.roots.activities.SwipeActivity;
import com.obvizo.v2.core.twitter.detail.activities.TweetDetailActivity;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBTwitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TwitterListsTest {

	@Rule
	public TestBackend backend = new TestBackend();

	/**
	 * Set by open, or by tests that build the activity themselves; the helpers always read the
	 * activity built last.
	 */
	private SwipeActivity activity;

	/**
	 * Two tweets with authors, infos for the header, and a next page link for load more.
	 */
	static final String FEED = "{items:[{id:'1',author:'Ann',screenName:'ann',text:'Hello'},{id:'2',author:'Bob',screenName:'bob',text:'World'}],"
			+ "infos:{fullName:'Ann A.',nbTweets:'12',nbFollowers:'30',nbFollowing:'5'},nextPage:'/p2.json'}";

	/**
	 * Builds a single twitter section tw reading /tw.json with pull to refresh on, adding the
	 * given JSON members to the section. Each call builds a new activity.
	 */
	private void open(String section) throws Exception {
		backend.settings("{navbar:{pullToRefresh:true},root:{targets:['tw']},sections:{tw:{type:'twitter',url:'/tw.json'," + section + "}}}");
		activity = Robolectric.buildActivity(SwipeActivity.class).setup().get();
	}

	/**
	 * The first fragment the activity holds, the section's pager.
	 */
	private Fragment pager() {
		return activity.getFragmentManager().getFragments().get(0);
	}

	/**
	 * Pages attach after the pager does, so this polls until the child fragment at the index
	 * exists.
	 */
	private Fragment page(int index) throws Exception {
		TestBackend.await(() -> pager().getChildFragmentManager().getFragments().size() > index);
		return pager().getChildFragmentManager().getFragments().get(index);
	}

	private ListView list(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.list);
	}

	/**
	 * Reads the loaded tweets from whichever of the three list classes the page is; any other
	 * fragment fails the final cast.
	 */
	private static List<GBTwitter> tweets(Fragment page) {
		return page instanceof TwitterListClassic ? ((TwitterListClassic) page).getmListTweets()
				: page instanceof TwitterListPhoto ? ((TwitterListPhoto) page).getmListTweets() : ((TwitterListBanner) page).getmListTweets();
	}

	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		StringBuilder s = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			s.append(texts(((ViewGroup) view).getChildAt(i)));
		return s.toString();
	}

	/** A finger through the activity's window: down at (x, y), moved by dy, held still, lifted */
	private void drag(float x, float y, float dy) {
		View window = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5 && dy != 0; i++)
			window.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
		// The last move, 300 ms after the press at the final spot, holds the finger still so the
		// lift is not a fling. With dy 0 the whole sequence is a tap.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 310, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Runs the main looper so work posted by the gesture is done before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static float[] center(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre in window coordinates, the space the events sent to the decor view use.
		return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
	}

	/**
	 * A positive distance pulls down from the centre of the swipe layout, which refreshes. A
	 * negative one pushes the list up towards its end.
	 */
	private void swipe(Fragment page, int distance) {
		float[] at = center(page.getView().findViewById(R.id.swipe_layout));
		drag(at[0], at[1], distance);
	}

	/**
	 * Depth first, returns the first TextView whose text equals the given one, or null.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		View found = null;
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found = find(((ViewGroup) view).getChildAt(i), text);
		return found;
	}

	/** A feed of 30 tweets, more than a screen holds */
	private static String thirtyTweets() {
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < 30; i++)
			items.append("{id:'").append(i).append("',text:'Tweet ").append(i).append("'},");
		return "{items:[" + items + "]}";
	}

	/**
	 * Waits for the tweet count to match, then checks each row at adapter position i+1, past the
	 * header.
	 */
	private void assertRows(Fragment page, String... rows) throws Exception {
		TestBackend.await(() -> tweets(page).size() == rows.length);
		for (int i = 0; i < rows.length; i++)
			assertTrue(texts(list(page).getAdapter().getView(i + 1, null, list(page))).contains(rows[i]));
	}

	@Test
	public void eachTemplateShowsTheTweetsAfterItsHeader() throws Exception {
		backend.file("tw.json", FEED);
		for (String template : new String[] {"classic", "photo", "banner"}) {
			open("template:'twitter_list_" + template + "'");
			Fragment page = page(0);
			assertRows(page, "Ann @ann|Hello|", "Bob @bob|World|");
			// The adapter's view at position 0 is the fragment's first cell itself.
			assertTrue(list(page).getAdapter().getView(0, null, list(page)) == getFirstCell(page));
			if (!template.equals("classic")) {
				// The photo header lives under a different id from the banner's firstCell.
				View header = page.getView().findViewById(template.equals("photo") ? R.id.twitter_list_photo_banner_first_cell : R.id.firstCell);
				// The infos counts are spelled out on one line, followed by a Follow button.
				assertTrue(texts(header).contains("Ann A.|12 tweets · 30 followers · 5 following|Follow|"));
			}
		}
		backend.file("tw.json", "{items:[{id:'1',text:'No infos'}]}");
		open("template:'twitter_list_banner'");
		Fragment page = page(0);
		assertRows(page, "No infos");
		// Without infos, the banner header collapses to height 0, while the list keeps the navbar
		// height as its top padding.
		assertEquals(0, page.getView().findViewById(R.id.firstCell).getLayoutParams().height);
		int navbarHeight = activity.getResources().getDimensionPixelSize(R.dimen.navbar_height);
		assertEquals(navbarHeight, list(page).getPaddingTop());

		backend.file("tw.json", FEED);
		// A refresh that serves infos grows the header to the banner height and leaves the padding
		// unchanged.
		swipe(page, 300);
		assertRows(page, "Hello", "World");
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.twitter_banner_h), page.getView().findViewById(R.id.firstCell).getLayoutParams().height);
		assertEquals(navbarHeight, list(page).getPaddingTop());
	}

	private static View getFirstCell(Fragment page) {
		return ((com.obvizo.v2.core.common.fragments.SimpleMulticatListFragment) page).getFirstCell();
	}

	@Test
	public void aPhotoListWithoutInfosScrolls() throws Exception {
		backend.file("tw.json", thirtyTweets());
		open("template:'twitter_list_photo'");
		Fragment page = page(0);
		TestBackend.await(() -> tweets(page).size() == 30 && list(page).getChildCount() > 1);
		// Drags up by 300 from y 400 at the list's horizontal centre.
		drag(center(list(page))[0], 400, -300);
		assertTrue(list(page).getFirstVisiblePosition() > 0);
	}

	@Test
	public void scrollingPastTheHeaderHidesIt() throws Exception {
		// The only ]} in the feed is at its end, so replace puts infos after the items.
		backend.file("tw.json", thirtyTweets().replace("]}", "],infos:{fullName:'Ann A.'}}"));
		for (String template : new String[] {"photo", "banner"}) {
			open("template:'twitter_list_" + template + "'");
			Fragment page = page(0);
			TestBackend.await(() -> tweets(page).size() == 30 && list(page).getChildCount() > 1);
			drag(center(list(page))[0], 400, -350);
			View header = page.getView().findViewById(template.equals("photo") ? R.id.twitter_list_photo_banner_first_cell : R.id.firstCell);
			assertTrue(list(page).getFirstVisiblePosition() > 0);
			assertEquals(View.INVISIBLE, header.getVisibility());
		}
	}

	@Test
	public void tappingThePhotoHeadersFollowButtonOpensTheFollowPage() throws Exception {
		backend.file("tw.json", FEED);
		open("template:'twitter_list_photo'");
		Fragment page = page(0);
		assertRows(page, "Hello", "World");
		View header = page.getView().findViewById(R.id.twitter_list_photo_banner_first_cell);
		// The button must be laid out with a height before its centre can be tapped.
		TestBackend.await(() -> find(header, "Follow") != null && find(header, "Follow").getHeight() > 0);
		float[] at = center(find(header, "Follow"));
		// A drag without movement taps Follow, which starts an ACTION_VIEW intent on a follow URL.
		drag(at[0], at[1], 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().startsWith("https://twitter.com/intent/follow?"));
	}

	@Test
	public void pullToRefreshAndLoadMore() throws Exception {
		backend.file("tw.json", FEED);
		backend.file("p2.json", "{items:[{id:'3',author:'Cy',screenName:'cy',text:'Third'}]}");
		open("template:'twitter_list_classic'");
		Fragment page = page(0);
		assertRows(page, "Hello", "World");

		// Refresh now serves one tweet plus a next page, and pulling down replaces the rows.
		backend.file("tw.json", "{items:[{id:'9',text:'Fresh'}],nextPage:'/p2.json'}");
		swipe(page, 300);
		assertRows(page, "Fresh");
		// Pushing up at the end loads /p2.json and appends its tweet.
		swipe(page, -300);
		assertRows(page, "Fresh", "Third");
		// p2.json has no nextPage, so a further push loads nothing: no Loading text, and still two
		// tweets.
		swipe(page, -300);
		assertFalse(texts(page.getView()).contains("Loading"));
		assertEquals(2, tweets(page).size());
	}

	@Test
	public void aFailedFeedKeepsTheRowsAndADeactivatedAppGoesFishing() throws Exception {
		backend.file("tw.json", FEED);
		open("template:'twitter_list_photo'");
		Fragment page = page(0);
		assertRows(page, "Hello", "World");

		// With the feed deleted the refresh fails, yet the old rows and the visible list remain.
		new File(backend.folder, "tw.json").delete();
		swipe(page, 300);
		TestBackend.await(() -> !texts(page.getView()).contains("Loading"));
		assertRows(page, "Hello", "World");
		assertEquals(View.VISIBLE, list(page).getVisibility());

		// With a deactivated file served, the refresh hides the list and shows the Gone fishing
		// message even though the feed is back.
		backend.file("deactivated", "");
		backend.file("tw.json", FEED);
		swipe(page, 300);
		TestBackend.await(() -> list(page).getVisibility() == View.GONE);
		assertTrue(texts(page.getView()).contains("Gone fishing"));

		// Removing the file and refreshing again brings the list back.
		new File(backend.folder, "deactivated").delete();
		swipe(page, 300);
		TestBackend.await(() -> list(page).getVisibility() == View.VISIBLE);
	}

	@Test
	public void tappingARowOpensTheTweetWithTheClassicDetailTemplate() throws Exception {
		backend.file("tw.json", FEED);
		open("template:'twitter_list_classic',detailTemplate:'twitter_detail_classic'");
		Fragment page = page(0);
		assertRows(page, "Hello", "World");
		// Adapter position 2 is the second tweet, so selectedItem is 1. The intent also carries
		// the section id and the whole tweet list.
		list(page).performItemClick(null, 2, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TweetDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("selectedItem", -1));
		assertEquals("tw", intent.getStringExtra("sectionIndex"));
		ArrayList<GBTwitter> items = intent.getParcelableArrayListExtra("items");
		assertEquals("World", items.get(1).getText());

		open("template:'twitter_list_banner',detailTemplate:'twitter_detail_classic'");
		page = page(0);
		assertRows(page, "Hello", "World");
		// In the banner list the click goes to the row view at position 1, the first tweet, so
		// selectedItem is 0.
		list(page).getAdapter().getView(1, null, list(page)).performClick();
		assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("selectedItem", -1));

		// Without a detailTemplate a row click starts no activity.
		open("template:'twitter_list_banner'");
		page = page(0);
		assertRows(page, "Hello", "World");
		list(page).getAdapter().getView(1, null, list(page)).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void thePagerHasAPagePerSubsectionAndTheCategoryBarFollowsIt() throws Exception {
		backend.file("a.json", "{items:[{id:'1',text:'In A'}]}");
		backend.file("b.json", "{items:[{id:'2',text:'In B'}]}");
		// Pager categories with two subsections, each reading its own feed.
		open("categories:{template:'pager'},subsections:{enabled:true,items:[{title:'A',url:'/a.json'},{title:'B',url:'/b.json'}]}");
		// Selecting subsection 1 before the pending transaction runs makes the pager open on B.
		activity.switchSwipeCategorieEntry("tw", 1);
		activity.getFragmentManager().executePendingTransactions();
		ViewPager pager = (ViewPager) pager().getView().findViewById(R.id.multicat_pager);
		TestBackend.await(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertRows(page(0), "In A");
		assertRows(page(1), "In B");

		// The category bar is the pager view's second child, with tab texts A then B.
		ViewGroup categoryBar = (ViewGroup) ((ViewGroup) pager().getView()).getChildAt(1);
		assertTrue(texts(categoryBar).equals("A|B|"));
		assertTrue(categoryBar.getChildAt(1).isSelected());
		// The selected tab follows the pager, and a tab click moves the pager in turn.
		pager.setCurrentItem(0);
		assertTrue(categoryBar.getChildAt(0).isSelected());
		assertFalse(categoryBar.getChildAt(1).isSelected());
		categoryBar.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aRotatedScreenShowsItsSectionAndARecreatedPagerKeepsItsSubsection() throws Exception {
		backend.file("a.json", "{items:[{id:'1',text:'In A'}],infos:{fullName:'Ann A.'}}");
		backend.file("b.json", "{items:[{id:'2',text:'In B'}]}");
		String subsections = "subsections:{enabled:true,items:[{title:'A',url:'/a.json'},{title:'B',url:'/b.json'}]}";
		// Subsections but no categories template; page 0 reads a.json.
		backend.settings("{root:{targets:['tw']},sections:{tw:{type:'twitter',template:'twitter_list_banner'," + subsections + "}}}");
		ActivityController<SwipeActivity> swipe = Robolectric.buildActivity(SwipeActivity.class).setup();
		activity = swipe.get();
		assertRows(page(0), "In A");
		// After recreate the activity shows the same section's first page again.
		swipe.recreate();
		activity = swipe.get();
		assertRows(page(0), "In A");

		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		// The pager fragment is built directly for subsection 1 of tw inside a plain host
		// activity.
		host.get().getFragmentManager().beginTransaction()
				.add(android.R.id.content, new TwitterListPagerFragment("tw", 1, SettingsConstants.TemplateType.TWITTER_LIST_BANNER)).commitNow();
		// After recreation the restored pager keeps item 1 and ends up with a banner page loaded
		// from b.json.
		host.recreate();
		Fragment pager = host.get().getFragmentManager().getFragments().get(0);
		assertEquals(1, ((ViewPager) pager.getView().findViewById(R.id.multicat_pager)).getCurrentItem());
		TestBackend.await(() -> pager.getChildFragmentManager().getFragments().stream()
				.anyMatch(page -> page instanceof TwitterListBanner && tweets(page).size() == 1 && tweets(page).get(0).getText().equals("In B")));
	}

	@Test
	public void scrollingMovesTheCategoryBarAndHidesTheNavbar() throws Exception {
		backend.file("a.json", thirtyTweets());
		// The hide navbar effect with pager categories, both subsections reading the thirty-tweet
		// feed.
		backend.settings("{navbar:{effect:'hide'},root:{targets:['tw']},sections:{tw:{type:'twitter',categories:{template:'pager'},"
				+ "subsections:{enabled:true,items:[{title:'A',url:'/a.json'},{title:'B',url:'/a.json'}]}}}}");
		activity = Robolectric.buildActivity(SwipeActivity.class).setup().get();
		Fragment page = page(0);
		TestBackend.await(() -> tweets(page).size() == 30 && list(page).getChildCount() > 0);
		// The pager view's second child is the category bar and its third the navbar.
		View categoryBar = ((ViewGroup) pager().getView()).getChildAt(1);
		View navbar = ((ViewGroup) pager().getView()).getChildAt(2);
		int navbarHeight = activity.getResources().getDimensionPixelSize(R.dimen.navbar_height);
		int barHeight = activity.getResources().getDimensionPixelSize(R.dimen.category_pager_height);
		// The list's scroll listener is called directly: first a touch scroll state, then onScroll
		// with 31 items, thirty tweets plus the header.
		AbsListView.OnScrollListener scroll = shadowOf(list(page)).getOnScrollListener();
		scroll.onScrollStateChanged(list(page), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);

		list(page).setSelection(20);
		TestBackend.await(() -> list(page).getFirstVisiblePosition() > 0);
		scroll.onScroll(list(page), list(page).getFirstVisiblePosition(), list(page).getChildCount(), 31);
		// Scrolled down, the navbar moves up by the bar height and the category bar sits at
		// navbarHeight − 2 × barHeight.
		assertEquals(navbarHeight - 2 * barHeight, ((ViewGroup.MarginLayoutParams) categoryBar.getLayoutParams()).topMargin);
		assertEquals(-barHeight, ((ViewGroup.MarginLayoutParams) navbar.getLayoutParams()).topMargin);

		list(page).setSelection(0);
		TestBackend.await(() -> getFirstCell(page).isShown());
		scroll.onScroll(list(page), 0, list(page).getChildCount(), 31);
		// Back at the top, the category bar sits just below the navbar again and the navbar's
		// margin returns to 0.
		assertEquals(navbarHeight, ((ViewGroup.MarginLayoutParams) categoryBar.getLayoutParams()).topMargin);
		assertEquals(0, ((ViewGroup.MarginLayoutParams) navbar.getLayoutParams()).topMargin);
	}
}
