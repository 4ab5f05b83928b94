package com.obvizo.v2.core.common.routes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.core.articles.detail.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.core.articles.detail.activities.ArticleDetailToolbarAndroidActivity;
import com.obvizo.v2.core.articles.detail.activities.ArticleDetailToolbarSwipeActivity;
import com.obvizo.v2.core.articles.detail.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.utils.GBLog;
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
import com.obvizo.v2.core.sounds.detail.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.core.sounds.detail.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.core.twitter.detail.activities.TweetDetailActivity;
import com.obvizo.v2.core.users.profile.activities.ProfilPublicDetailActivity;
import com.obvizo.v2.core.videos.detail.activities.VideoDetailClassicActivity;
import com.obvizo.v2.core.videos.detail.activities.VideoDetailToolbarAndroidActivity;
import com.obvizo.v2.core.videos.detail.activities.VideoDetailToolbarSwipeActivity;
import com.obvizo.v2.core.videos.detail.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.RootType;
import com.obvizo.v2.data.SettingsConstants.Service;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.openpublic.routes.OpenPublicNavigationFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * This class creates a table containing precalculated paths for all the sections and builds the navigation and detail intents.
 *
 */
public class NavigationAndDetailsFactory {

	private static final String TAG = NavigationAndDetailsFactory.class.getSimpleName();
	private static NavigationAndDetailsFactory mInstance;
	//	key is section id, value is path to get to this section 
	private static Map<String, String> mPathForSections;

	private NavigationAndDetailsFactory() {
		/*EMPTY*/ 
	}

	/**
	 * Lazily creates the singleton. The path table is static and is recreated along with the
	 * instance whenever either is null, so it stays empty until createNavigationPathForEachSection
	 * runs.
	 */
	public static NavigationAndDetailsFactory instance() {
		if (mInstance == null || mPathForSections == null) {
			mInstance = new NavigationAndDetailsFactory();
			mPathForSections = new HashMap<String, String>();
		}
		return mInstance;
	}
	
	/**
	 * Creates the paths to get to each section, starting from the root targets
	 */
	public void createNavigationPathForEachSection() {
		// Rebuilds the table from scratch, depth first from each root target. For example, roots
		// ["a","b"] where "a" targets ["c"] give a -> "a", c -> "a/c", b -> "b".
		String[] listOfSons = null;
		
		if (!mPathForSections.isEmpty())
			mPathForSections.clear();
		
		listOfSons = Settings.getGbsettingsRootTargets();
		for(String sectionId : listOfSons) {
			//			Doesn't allow duplicate or cyclic navigation (a>b>a)
			if (mPathForSections.get(sectionId) != null) {
				// A section reached twice empties the whole table, whether through a cycle or
				// through two parents sharing a child. After that, getPathToSection returns null
				// for every section.
				mPathForSections.clear();
				break;
			}
			mPathForSections.put(sectionId, sectionId);
			//			recursive call
			if (Settings.getGbsettingsSectionsTargets(sectionId).length != 0 && continueNavigationCreation(sectionId, sectionId) == false) {
				// A failed descent also empties the table rather than keeping the paths built so
				// far.
				mPathForSections.clear();
				break;
			}
		}
		
	}

	/**
	 * Recursive method which continue to create the paths to get to the sections
	 * @param sectionId Id of the section we are treating
	 * @param path Path we need to pass to get to that section
	 * @return false if we need to come back to the previous call, true if finished
	 */
	private boolean continueNavigationCreation(String sectionId, String path) {
		// Gives each target of sectionId its parent's path plus "/" and its own id. Returns false
		// as soon as a target already has a path. Every caller up the chain then stops, and the
		// top level clears the partial entries.
		String[] sonTargetList = Settings.getGbsettingsSectionsTargets(sectionId);
		
		for(String sonTarget : sonTargetList) {
			//			Doesn't allow duplicate or cyclic navigation (a>b>a)
			if (mPathForSections.get(sonTarget) != null) {
				return false;
			}
			String newPath = path + "/" + sonTarget;
			// The child is recorded before descending, so a route that leads back to it is caught
			// on the way down.
			mPathForSections.put(sonTarget, newPath);
			//			recursive call
			if (Settings.getGbsettingsSectionsTargets(sonTarget).length != 0 && continueNavigationCreation(sonTarget, newPath) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the full path to get to this section relative to the root of the App
	 * @param sectionId Section we want to get the path for
	 * @return The full path to the section
	 */
	public String getPathToSection(String sectionId) {
		// Null for a section not reachable from the root targets, and for every section when the
		// last build met a duplicate.
		return mPathForSections.get(sectionId);
	}

	/**
	 * Depending on the type of root, returns the good intent to create the root
	 * @param packageContext Activity creating the navigation
	 * @param sectionId Section to navigate to
	 * @return The Activity which encaplusate the next view
	 */
	public static Intent getNavigationIntent(Activity packageContext, String sectionId) {
		// An intent from the open-public factory takes precedence. In that case no sectionId extra
		// is added here.
		Intent createIntent = OpenPublicNavigationFactory.getNavigationIntent(packageContext, sectionId);
		if(createIntent == null)
		{
			RootType rootType = Settings.getGbsettingsRootType();
			switch (rootType) {
			case SWIPE:
				createIntent = new Intent(packageContext, SwipeActivity.class);
				break;
			case TABBAR:
				createIntent = new Intent(packageContext, TabBarRootActivity.class);
				break;
			// TABBAR and TABBAR_CLASSIC open the same activity.
			case TABBAR_CLASSIC:
				createIntent = new Intent(packageContext, TabBarRootActivity.class);
				break;
			case SLATE:
				createIntent = new Intent(packageContext, SlateHomeActivity.class);
				break;
			case TYPO:
				createIntent = new Intent(packageContext, TypoHomeActivity.class);
				break;
			case LARGE_TYPO:
				createIntent = new Intent(packageContext, LargeTypoHomeActivity.class);
				break;
			case GRID:
				createIntent = new Intent(packageContext, GridHomeActivity.class);
				break;
			case FROM_SCRATCH:
				createIntent = new Intent(packageContext, FromScratchHomeActivity.class);
				break;
			case LITTLE_SWIPE:
				createIntent = new Intent(packageContext, LittleSwipeActivity.class);
				break;
			// Root types not listed leave the intent null, so the caller receives null.
			default:
				GBLog.w(TAG, "No activity for root type " + rootType);
				break;
			}
	
			// sectionId is optional. Without it the root activity gets no "sectionId" extra.
			if ((createIntent != null) && (sectionId != null))
				createIntent.putExtra("sectionId", sectionId);
		}

		return createIntent;
	}

	/**
	 * Creates the intent to display an item depending of the type of detail
	 * @param activity Activity which generates this intent
	 * @param sectionId Section of the item we want to display
	 * @param itemsList All the items already downloaded
	 * @param positionItemSelected Position of the item to display in the list
	 * @param subsectionIndex index of the subsection
	 * @return The Activity which intent will be used to navigate to the next view
	 */
	public static Intent createDetailActivityIntentToDisplayItem(Activity activity, String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, int subsectionIndex) {
		GBLog.d(TAG, "creating detail activity intent");
		// The detail screen is chosen by the section's module type. Every intent carries
		// "selectedItem" and the section id under "sectionIndex". "items" holds either the item
		// ids or the items themselves, depending on the type.
		Intent intent = null;
		ModuleType type = Settings.getGbsettingsSectionsType(sectionId);
		Service service = Settings.getGbsettingsSectionsService(sectionId);
		switch (type) {
		case ARTICLE:
			intent = createArticleDetailIntent(sectionId, itemsList, positionItemSelected, activity, subsectionIndex);
			break;
		case PHOTO:
			intent = createPhotoDetailIntent(sectionId, itemsList, positionItemSelected, activity);
			break;
		case VIDEO:
			intent = createVideoDetailIntent(sectionId, itemsList, positionItemSelected, activity);
			break;
		case TWITTER:
			intent = createTweetDetailIntent(sectionId, itemsList, positionItemSelected, activity);
			break;
		case SOUND:
			intent = createSoundDetailIntent(sectionId, itemsList, positionItemSelected, activity, service, subsectionIndex);
			break;
		case EVENT:
			intent = createEventDetailIntent(sectionId, itemsList, positionItemSelected, activity);
			break;
		case MAPS_DISTANT:
			intent = createMapDetailIntent(sectionId, itemsList, positionItemSelected, activity);
			break;
		case USERLIST:
			intent = createUserDetailIntent(sectionId, itemsList, positionItemSelected, activity);
			break;
		// An unknown type opens the splash screen. Any other type not listed returns null.
		case UNKNOWN:
			GBLog.w(TAG, "Cannot instanciate list TYPE for section" + sectionId);
			intent = new Intent(activity, SplashscreenActivity.class);
			break;
		default:
			break;
		}
		return intent;
	}

	/**
	 * Creates an Article detail intent
	 * @param sectionId  Section of the item we want to display
	 * @param itemsList All the items already downloaded
	 * @param positionItemSelected Position of the item to display in the list 
	 * @param context The Activity/Context which generates the intent
	 * @return The Activity which intent will be used to navigate to the next view
	 */
	private static Intent createArticleDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Context context) {
		// Callers without a subsection pass -1.
		return createArticleDetailIntent(sectionId, itemsList, positionItemSelected, context, -1);
	}

	private static Intent createArticleDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Context context, int subsectionIndex) {
		Intent intent = null;
		TemplateType templateType = Settings.getGbsettingsSectionDetailTemplate(sectionId);
		if (templateType == TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
			intent = new Intent(context, ArticleDetailToolbarUpActivity.class);
		} else if (templateType == TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {
			intent = new Intent(context, ArticleDetailToolbarSwipeActivity.class);
		} else if (templateType == TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) {
			intent = new Intent(context, ArticleDetailToolbarAndroidActivity.class);
		} else 
			intent = new Intent(context, ArticleDetailClassicActivity.class);

		// Articles travel as a list of ids, not as parcelables. "selectedItem" indexes into that
		// id list, which keeps the order of itemsList.
		int nbItems = itemsList.size();
		ArrayList<String> ids = new ArrayList<String>(nbItems);
		for (int i=0; i<nbItems; i++)
			ids.add(itemsList.get(i).getId());
		intent.putStringArrayListExtra("items", ids);
		intent.putExtra("subsectionIndex", subsectionIndex);
		intent.putExtra("selectedItem", positionItemSelected);
		intent.putExtra("sectionIndex", sectionId);

		return intent;
	}

	/**
	 * Creates a Photo detail intent
	 * @param sectionId  Section of the item we want to display
	 * @param itemsList All the items already downloaded
	 * @param positionItemSelected Position of the item to display in the list 
	 * @param context The Activity/Context which generates the intent
	 * @return The Activity which intent will be used to navigate to the next view
	 */
	public static Intent createPhotoDetailIntent(String sectionId, List<GBItem> itemsList, int positionItemSelected, Context context) {
		// Takes any List. Ids are gathered through the iterator, so the list need not be an
		// ArrayList.
		Intent intent = new Intent(context, PhotoDetailActivity.class);

		ArrayList<String> ids = new ArrayList<String>();
		Iterator<GBItem> iter = itemsList.iterator();
		while (iter.hasNext()) {
			GBItem item = iter.next();
			ids.add(item.getId());
		}
		intent.putStringArrayListExtra("items", ids);
		intent.putExtra("selectedItem", positionItemSelected);
		intent.putExtra("sectionIndex", sectionId);

		return intent;
	}

	/**
	 * Creates a Video detail intent
	 * @param sectionId  Section of the item we want to display
	 * @param itemsList All the items already downloaded
	 * @param positionItemSelected Position of the item to display in the list
	 * @param context The Activity/Context which generates the intent
	 * @return The Activity/Context which intent will be used to navigate to the next view
	 */
	private static Intent createVideoDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Context context) {
		Intent intent = null;
		TemplateType templateType = Settings.getGbsettingsSectionDetailTemplate(sectionId);
		// Video sections use the article template values to pick their toolbar variant. Any other
		// template gets the classic screen.
		if (templateType == TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
			intent = new Intent(context, VideoDetailToolbarUpActivity.class);
		} else if (templateType == TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {
			intent = new Intent(context, VideoDetailToolbarSwipeActivity.class);
		} else if (templateType == TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) {
			intent = new Intent(context, VideoDetailToolbarAndroidActivity.class);
		} else 
			intent = new Intent(context, VideoDetailClassicActivity.class);
		
		intent.putParcelableArrayListExtra("items", itemsList);
		intent.putExtra("selectedItem", positionItemSelected);
		intent.putExtra("sectionIndex", sectionId);

		return intent;
	}

	/**
	 * Creates a tweet detail intent
	 * @param sectionId  Section of the item we want to display
	 * @param itemsList All the items already downloaded
	 * @param positionItemSelected Position of the item to display in the list
	 * @param context The Activity/Context which generates the intent
	 * @return The Activity/Context which intent will be used to navigate to the next view
	 */
	private static Intent createTweetDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Context context) {
		Intent intent = new Intent(context, TweetDetailActivity.class);

		intent.putParcelableArrayListExtra("items", itemsList);
		intent.putExtra("selectedItem", positionItemSelected);
		intent.putExtra("sectionIndex", sectionId);

		return intent;
	}

	/**
	 * Creates a Sound detail intent
	 * @param sectionId  Section of the item we want to display
	 * @param itemsList All the items already downloaded
	 * @param positionItemSelected Position of the item to display in the list 
	 * @param activity The Activity which generates the intent
	 * @param service Service of the sound
	 * @param subsectionIndex index of the subsection
	 * @return The Activity/Context which intent will be used to navigate to the next view
	 */
	private static Intent createSoundDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Activity activity, Service service, int subsectionIndex) {
		Intent intent = null;

		if (service == Service.SOUNDCLOUD) {
			// Every item in a SoundCloud section must be a GBSoundCloud, or this cast throws
			// ClassCastException.
			ArrayList<GBSoundCloud> soundsList = new ArrayList<GBSoundCloud>(itemsList.size());
			for (int i = 0; i< itemsList.size(); i++)
				soundsList.add((GBSoundCloud) itemsList.get(i));
			intent = new Intent(activity, SoundCloudDetailActivity.class);
			intent.putParcelableArrayListExtra("items", soundsList);
			intent.putExtra("selectedItem", positionItemSelected);
			intent.putExtra("sectionIndex", sectionId);
		} else {
			TemplateType type = Settings.getGbsettingsSectionDetailTemplate(sectionId);
			// Sound and article template values of the same toolbar style open the same podcast
			// screen. Every other template falls back to the toolbar-up screen.
			switch (type) {
			case SOUND_DETAIL_TOOLBAR_SWIPE:
			case ARTICLE_DETAIL_TOOLBAR_SWIPE:
				intent = new Intent(activity, SoundPodcastDetailToolbarSwipeActivity.class);
				break;
			case SOUND_DETAIL_TOOLBAR_ANDROID:
			case ARTICLE_DETAIL_TOOLBAR_ANDROID:
				intent = new Intent(activity, SoundPodcastDetailToolbarAndroidActivity.class);
				break;
			default:
				intent = new Intent(activity, SoundPodcastDetailToolbarUpActivity.class);
			}

			intent.putParcelableArrayListExtra("items", itemsList);
			intent.putExtra("selectedItem", positionItemSelected);
			// Only this podcast branch forwards subsectionIndex. The SoundCloud branch does not
			// send it.
			intent.putExtra("subsectionIndex", subsectionIndex);
			intent.putExtra("sectionIndex", sectionId);
		}

		return intent;
	}

	/**
	 * Creates an Event detail intent
	 * @param sectionId  Section of the item we want to display
	 * @param itemsList All the items already downloaded
	 * @param positionItemSelected Position of the item to display in the list 
	 * @param context The Activity/Context which generates the intent
	 * @return The Activity which intent will be used to navigate to the next view
	 */
	private static Intent createEventDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Context context) {
		Intent intent = null;
		TemplateType templateType = Settings.getGbsettingsSectionDetailTemplate(sectionId);

		// AGENDA_DETAIL_CLASSIC and any template not listed both open EventDetailActivity. Only
		// the banner template opens the map variant.
		if (templateType == TemplateType.AGENDA_DETAIL_CLASSIC)
			intent = new Intent(context, EventDetailActivity.class);
		else if (templateType == TemplateType.AGENDA_DETAIL_BANNER)
			intent = new Intent(context, EventDetailMapActivity.class);
		else 
			intent = new Intent(context, EventDetailActivity.class);

		intent.putParcelableArrayListExtra("items", itemsList);
		intent.putExtra("selectedItem", positionItemSelected);
		intent.putExtra("sectionIndex", sectionId);

		return intent;
	}

	/**
	 * Creates a Map detail intent
	 * @param sectionId  Section of the item we want to display
	 * @param itemsList All the items already downloaded
	 * @param positionItemSelected Position of the item to display in the list 
	 * @param context The Activity/Context which generates the intent
	 * @return The Activity which intent will be used to navigate to the next view
	 */
	private static Intent createMapDetailIntent(String sectionId, ArrayList<GBItem> itemsList, int positionItemSelected, Context context) {
		Intent intent = new Intent(context, MapsDetailClassicActivity.class);

		// Like articles, map items travel as ids, indexed by "selectedItem".
		int nbItems = itemsList.size();
		ArrayList<String> ids = new ArrayList<String>(nbItems);
		for (int i=0; i<nbItems; i++)
			ids.add(itemsList.get(i).getId());
		intent.putStringArrayListExtra("items", ids);
		intent.putExtra("selectedItem", positionItemSelected);
		intent.putExtra("sectionIndex", sectionId);

		return intent;
	}

	/**
	 * Creates a User detail intent
	 * @param sectionId  Section of the item we want to display
	 * @param itemsList All the items already downloaded
	 * @param positionItemSelected Position of the item to display in the list 
	 * @param context The Activity/Context which generates the intent
	 * @return The Activity which intent will be used to navigate to the next view
	 */
	public static Intent createUserDetailIntent(String sectionId, ArrayList<? extends GBItem> itemsList, int positionItemSelected, Context context) {
		// The wildcard list type lets callers pass lists of GBItem subclasses without copying them
		// into a GBItem list.
		Intent intent = new Intent(context, ProfilPublicDetailActivity.class);
		
		intent.putParcelableArrayListExtra("items", itemsList);
		intent.putExtra("selectedItem", positionItemSelected);
		intent.putExtra("sectionIndex", sectionId);
		
		return intent;
	}

}
