/*
 * Checks the two side menus of the root activities under Robolectric. The expandable swipe menu
 * has sections as groups and subsections as children, while the flat little swipe menu has one row
 * per section. Each test writes settings to the TestBackend, builds the activity, finds the menu
 * view and drives its adapter directly. It then reads the activity's selected index and subindex
 * and the fragment being shown. The last test hands one section's row to another section and
 * checks that colours and separators follow the new section.
 */
package com.obvizo.v2.core.roots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.TestBackend;
import com.obvizo.v2.core.roots.activities.LittleSwipeActivity;
import com.obvizo.v2.core.roots.activities.SwipeActivity;
import com.obvizo.v2.core.roots.adapters.LittleSwipeListMenuAdapter;
import com.obvizo.v2.core.roots.adapters.SwipeListMenuAdapter;
import com.obvizo.v2.core.twitter.list.fragments.TwitterListPagerFragment;
import com.obvizo.v2.core.users.data.GBAppApiUser;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideMenusTest {

	@Rule
	public TestBackend backend = new TestBackend();

	/**
	 * Four sections: a profile section, and a news section whose subsections show as children
	 * because its categories use the expandable template. Then a paged section with subsections
	 * but no such template, and a twitter section.
	 */
	static final String SECTIONS = "sections:{me:{type:'profile',title:'Me',allowAvatar:true},"
			+ "news:{title:'News',subsections:{enabled:true,items:[{title:'Local'},{title:'World'}]},categories:{template:'expandable'}},"
			+ "paged:{title:'Paged',subsections:{enabled:true,items:[{title:'A'},{title:'B'}]}},music:{title:'Music',type:'twitter'}}";

	/**
	 * Returns the first child of the activity's content root, where both activities place their
	 * menu. The cast is unchecked, so the caller's declared type picks the view class.
	 */
	static <T extends View> T menuOf(Activity activity) {
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (T) root.getChildAt(0);
	}

	@Test
	public void swipeMenuGroupsAndSubsections() throws Exception {
		backend.settings("{root:{targets:['me','news','paged','music']}," + SECTIONS + "}");
		SwipeActivity activity = Robolectric.buildActivity(SwipeActivity.class).setup().get();
		ExpandableListView menu = menuOf(activity);
		SwipeListMenuAdapter adapter = (SwipeListMenuAdapter) menu.getExpandableListAdapter();

		// Right after start, with the profile section first, the fragment manager holds nothing.
		assertTrue(activity.getFragmentManager().getFragments().isEmpty());
		assertEquals(4, adapter.getGroupCount());
		assertEquals(Arrays.asList("Me", "News", "Paged", "Music"), Arrays.asList(adapter.mTitles));
		assertEquals(2, adapter.getChildrenCount(1));
		// Subsections become children only under the expandable categories template, so the paged
		// section has none.
		assertEquals(0, adapter.getChildrenCount(2));
		assertEquals(0, adapter.getChildrenCount(3));

		// A child click selects both the section and the subsection.
		adapter.getChildView(1, 1, true, null, menu).performClick();
		assertEquals(1, activity.getSelectedIndex());
		assertEquals(1, activity.getSelectedSubindex());

		// Clicking a childless group selects it and shows its fragment, and the subindex resets to
		// 0.
		menu.performItemClick(adapter.getGroupView(3, false, null, menu), 3, 3);
		activity.getFragmentManager().executePendingTransactions();
		assertTrue(activity.getFragmentManager().getFragments().get(0) instanceof TwitterListPagerFragment);
		assertEquals(3, activity.getSelectedIndex());
		assertEquals(0, activity.getSelectedSubindex());
		assertFalse(menu.isGroupExpanded(1));
		// Clicking a group that has children expands it but leaves the selection on section 3.
		menu.performItemClick(adapter.getGroupView(1, false, null, menu), 1, 1);
		assertTrue(menu.isGroupExpanded(1));
		assertEquals(3, activity.getSelectedIndex());
	}

	@Test
	public void theProfileHookHidesTheProfileGroupAndShowsMyAccount() throws Exception {
		// Profile hook on, header hidden and menu centred; the intent's sectionId preselects the
		// music section.
		backend.settings("{login:{hookUserProfile:true},root:{targets:['me','news','music'],menu:{noHeader:true,isCentered:true}}," + SECTIONS + "}");
		SwipeActivity activity = Robolectric.buildActivity(SwipeActivity.class, new Intent().putExtra("sectionId", "music")).setup().get();
		ExpandableListView menu = menuOf(activity);
		SwipeListMenuAdapter adapter = (SwipeListMenuAdapter) menu.getExpandableListAdapter();

		// The profile section gets no group of its own: there are two groups, headed by My account
		// with two children.
		assertEquals(2, adapter.getGroupCount());
		assertEquals("My account", adapter.mTitles[0]);
		assertEquals(2, adapter.getChildrenCount(0));
		// With me left out of the targets, music sits at index 1.
		assertEquals(1, activity.getSelectedIndex());
		adapter.getChildView(0, 0, false, null, menu).performClick();
		assertEquals(0, activity.getSelectedIndex());

		// The picture shows only after the stored user has an id and a profile picture URL, here
		// pointing at a file the backend serves.
		assertFalse(adapter.showProfilePicture(0));
		backend.file("me.png", "PNG");
		GBApplication.getAppContext().getSharedPreferences(GBAppApiUser.PREFERENCES, 0).edit()
				.putString(GBAppApiUser.KEY_ID, "u1").putString(GBAppApiUser.KEY_PROFILE_PICTURE_URL, backend.url() + "/me.png").commit();
		assertTrue(adapter.showProfilePicture(0));
		assertTrue(adapter.getGroupView(0, false, null, menu) != null);
	}

	@Test
	public void littleSwipeMenuHasOneRowPerSection() throws Exception {
		// A little_swipe root builds the flat menu, with rows in target order.
		backend.settings("{root:{type:'little_swipe',targets:['news','music']}," + SECTIONS + "}");
		LittleSwipeActivity activity = Robolectric.buildActivity(LittleSwipeActivity.class).setup().get();
		ListView menu = menuOf(activity);
		LittleSwipeListMenuAdapter adapter = (LittleSwipeListMenuAdapter) menu.getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals(Arrays.asList("News", "Music"), Arrays.asList(adapter.mTitles));
		// The first section is selected at start.
		assertEquals(0, activity.getSelectedIndex());
		adapter.getView(1, null, menu).performClick();
		assertEquals(1, activity.getSelectedIndex());
		activity.getFragmentManager().executePendingTransactions();
		assertTrue(activity.getFragmentManager().getFragments().get(0) instanceof TwitterListPagerFragment);
		// Going back to the untyped news section removes the twitter fragment and adds none.
		adapter.getView(0, null, menu).performClick();
		activity.getFragmentManager().executePendingTransactions();
		assertTrue(activity.getFragmentManager().getFragments().isEmpty());
	}

	/**
	 * The title TextView is the second child of the cell's second child, in group, child and
	 * little rows alike.
	 */
	private static int titleColour(View cell) {
		return ((TextView) ((ViewGroup) ((ViewGroup) cell).getChildAt(1)).getChildAt(1)).getCurrentTextColor();
	}

	@Test
	public void aRecycledRowTakesTheLookOfItsNewSection() throws Exception {
		// Section b sets a menu text colour and its own separator colour. Section c sets menu,
		// little menu and expandable text colours but no separator colour.
		String sections = "sections:{a:{title:'A'},"
				+ "b:{title:'B',menu:{textFont:{color:'#00bb00'}},subsections:{enabled:true,items:[{title:'B1'},{title:'B2'}]},"
				+ "categories:{template:'expandable',expandable:{textColor:'#220000',separatorColor:'#330000'}}},"
				+ "c:{title:'C',menu:{textFont:{color:'#cc0000'}},littleMenu:{textFont:{color:'#dd0000'}},subsections:{enabled:true,items:[{title:'C1'},{title:'C2'}]},"
				+ "categories:{template:'expandable',expandable:{textColor:'#440000'}}}}";
		backend.settings("{root:{targets:['a','b','c'],menu:{separatorColor:'#111111'}}," + sections + "}");
		ExpandableListView menu = menuOf(Robolectric.buildActivity(SwipeActivity.class).setup().get());
		SwipeListMenuAdapter adapter = (SwipeListMenuAdapter) menu.getExpandableListAdapter();

		View group = adapter.getGroupView(1, false, null, menu);
		// Handing b's group view to c's slot returns the same view, restyled with c's menu text
		// colour; #cc0000 reads back with alpha ff.
		assertTrue(group == adapter.getGroupView(2, false, group, menu));
		assertEquals(0xffcc0000, titleColour(group));
		assertEquals(3, ((ViewGroup) group).getChildCount());

		View child = adapter.getChildView(1, 0, false, null, menu);
		// The child row takes c's expandable text colour. Its separator, child 2, falls back to
		// the root menu colour #111111 instead of keeping b's #330000.
		assertTrue(child == adapter.getChildView(2, 1, true, child, menu));
		assertEquals(0xff440000, titleColour(child));
		assertEquals(0xff111111, ((ColorDrawable) ((ViewGroup) child).getChildAt(2).getBackground()).getColor());

		backend.settings("{root:{type:'little_swipe',targets:['a','b','c']}," + sections + "}");
		ListView littleMenu = menuOf(Robolectric.buildActivity(LittleSwipeActivity.class).setup().get());
		// The little menu uses c's littleMenu text colour, not its menu colour.
		View row = littleMenu.getAdapter().getView(1, null, littleMenu);
		assertTrue(row == littleMenu.getAdapter().getView(2, row, littleMenu));
		assertEquals(0xffdd0000, titleColour(row));
	}
}
