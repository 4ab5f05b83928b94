/*
 * Holds the whole parsed settings object in one static field and answers every typed lookup from
 * it. init replaces that object; until it runs, or when given null, every getter sees an empty
 * object and returns its fallback. Each getter passes a dotted path to value(), which walks nested
 * objects, and a typed helper converts the result or falls back. Per-section getters first narrow
 * to one entry of the sections object through section(), and subsection getters go on into its
 * subsections.items array. Nothing is cached, so every call reads the current object afresh.
 */
package com.obvizo.v2.data;

import android.graphics.Color;
import android.util.TypedValue;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.SettingsConstants.RootType;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.Service;
import com.obvizo.v2.data.SettingsConstants.TemplateType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's settings: one JSON document (assets/settings.json). Each getter's name spells its path:
 * getGbsettingsSectionsTitlefontSize(id) reads sections[id].titleFont.size. Absent values give a fixed default.
 */
public class Settings {

	/**
	 * Starts empty rather than null so that calls made before init fall back instead of throwing.
	 */
	private static JSONObject mSettings = new JSONObject();

	public static void init(JSONObject settings) {
		// Null is replaced by an empty object, which resets every getter to its fallback; a
		// non-null object is stored as given.
		mSettings = settings != null ? settings : new JSONObject();
	}

	/********************************************************************************
	 * Helpers
	 ********************************************************************************/

	private static Object value(JSONObject node, String path) {
		Object current = node;
		// split takes a regex, so the dot is escaped; an unescaped dot would match every character
		// and leave no keys. Example: "titleFont.size" on {"titleFont":{"size":14}} walks to 14.
		for (String key : path.split("\\.")) {
			// A missing key gives null, and a string, number or array met before the last key ends
			// the walk, so {"titleFont":"Arial"} with the same path gives null; arrays cannot be
			// indexed through a path.
			if (!(current instanceof JSONObject))
				return null;
			current = ((JSONObject) current).opt(key);
		}
		// An explicit JSON null reads the same as an absent key.
		return current == JSONObject.NULL ? null : current;
	}

	private static JSONObject section(String sectionId) {
		// A null id, or a sections value that is missing or not an object, ends at an empty
		// object, so every per-section getter returns its fallback.
		Object section = sectionId != null ? value(mSettings, "sections") : null;
		// The id is used as a single key, not split on dots, so an id containing a dot still finds
		// its entry.
		section = section instanceof JSONObject ? ((JSONObject) section).opt(sectionId) : null;
		return section instanceof JSONObject ? (JSONObject) section : new JSONObject();
	}

	private static JSONObject subsection(String sectionId, int index) {
		Object subsections = value(section(sectionId), "subsections.items");
		// optJSONObject gives null for an index out of range, negative ones included, or for an
		// item that is not an object; both end as an empty object.
		JSONObject subsection = subsections instanceof JSONArray ? ((JSONArray) subsections).optJSONObject(index) : null;
		return subsection != null ? subsection : new JSONObject();
	}

	private static String string(JSONObject node, String path) {
		Object value = value(node, path);
		// Any value becomes text: the number 14 reads as "14" and a nested object as its JSON
		// text.
		return value != null ? value.toString() : null;
	}

	private static int color(JSONObject node, String path, int defaultColor) {
		String color = string(node, path);
		// Color.parseColor takes forms such as "#RRGGBB" and "#AARRGGBB"; a string it rejects
		// throws IllegalArgumentException instead of giving the default.
		return color != null ? Color.parseColor(color) : defaultColor;
	}

	private static float number(JSONObject node, String path, float defaultNumber) {
		Object value = value(node, path);
		// Only JSON numbers count, so a quoted "14" falls back to the default.
		return value instanceof Number ? ((Number) value).floatValue() : defaultNumber;
	}

	private static int integer(JSONObject node, String path, int defaultInteger) {
		// The cast truncates toward zero: 14.7 gives 14 and -1.5 gives -1. Passing through float
		// loses exactness for whole numbers above 2^24.
		return (int) number(node, path, defaultInteger);
	}

	private static boolean bool(JSONObject node, String path) {
		// Only a JSON true counts; the string "true", the number 1 or an absent key all give
		// false, so no flag here can default to true.
		return Boolean.TRUE.equals(value(node, path));
	}

	private static String[] strings(JSONObject node, String path) {
		Object value = value(node, path);
		// A missing or non-array value gives a zero-length array, never null, so callers can loop
		// without a null check.
		JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray();
		String[] strings = new String[array.length()];
		for (int i = 0; i < strings.length; i++)
			strings[i] = array.optString(i);
		return strings;
	}

	private static <E extends Enum<E>> E constant(Class<E> type, String value, E defaultConstant) {
		// Matching ignores case, so "twitter" finds TWITTER; a null value matches nothing, since
		// equalsIgnoreCase(null) is false, and the default is returned.
		for (E constant : type.getEnumConstants())
			if (constant.name().equalsIgnoreCase(value))
				return constant;
		// The default may itself be null, as several getters below pass.
		return defaultConstant;
	}

	private static int margin(String sectionId, String side, boolean inPixels) {
		// The margin is a whole number of dp read from margin.left, margin.top, margin.right or
		// margin.bottom, 0 when absent.
		int dp = integer(section(sectionId), "margin." + side, 0);
		// Conversion uses the app's current display density and rounds to nearest: 10 dp at
		// density 1.5 gives 15 px, and 7 dp at 2.625 gives 18.375, rounded to 18.
		return inPixels ? Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				GBApplication.getAppContext().getResources().getDisplayMetrics())) : dp;
	}

	/********************************************************************************
	 * App
	 ********************************************************************************/

	public static String getBaseUrl() { return string(mSettings, "baseUrl"); }
	/**
	 * App-wide values are read from the top level, with no section lookup.
	 */
	public static String getMobileUrl() { return string(mSettings, "mobileUrl"); }
	public static String getLang() { return string(mSettings, "lang"); }
	public static boolean getGbsettingsLoginHookuserprofile() { return bool(mSettings, "login.hookUserProfile"); }
	public static boolean getGbsettingsNavbarPulltorefresh() { return bool(mSettings, "navbar.pullToRefresh"); }
	/**
	 * An absent or unmatched effect name gives null rather than a constant.
	 */
	public static NavbarEffect getGbsettingsNavbarEffect() { return constant(NavbarEffect.class, string(mSettings, "navbar.effect"), null); }
	public static int getGbsettingsLoadmoreTextcolor() { return color(mSettings, "loadMore.textColor", Color.GRAY); }
	public static String getGbsettingsMapinfoscontenttype() { return string(mSettings, "map.infosContentType"); }
	public static String getGbsettingsSoundinfoscontenttype() { return string(mSettings, "sound.infosContentType"); }
	public static String getGbsettingsVideoinfoscontenttype() { return string(mSettings, "video.infosContentType"); }

	/********************************************************************************
	 * Root
	 ********************************************************************************/

	public static RootType getGbsettingsRootType() { return constant(RootType.class, string(mSettings, "root.type"), RootType.SWIPE); }
	/**
	 * Order follows the JSON array; SwipeActivity builds its menu from it and opens its first
	 * entry by default.
	 */
	public static String[] getGbsettingsRootTargets() { return strings(mSettings, "root.targets"); }
	/**
	 * 16 is returned when the key is missing or not a number.
	 */
	public static int getGbsettingsRootSwipeTitlefontSize() { return integer(mSettings, "root.swipe.titleFont.size", 16); }
	public static boolean getGbsettingsRootMenuIscentered() { return bool(mSettings, "root.menu.isCentered"); }
	public static boolean getGbsettingsRootMenuNoheader() { return bool(mSettings, "root.menu.noHeader"); }
	public static int getGbsettingsRootMenuSeparatorcolor() { return color(mSettings, "root.menu.separatorColor", Color.LTGRAY); }
	/**
	 * An absent or unmatched separator name falls back to LINE, so dividers show unless NONE is
	 * written.
	 */
	public static SeparatorType getGbsettingsRootMenuSeparatortype() { return constant(SeparatorType.class, string(mSettings, "root.menu.separatorType"), SeparatorType.LINE); }
	public static int getGbsettingsRootLittlemenuSeparatorcolor() { return color(mSettings, "root.littleMenu.separatorColor", Color.LTGRAY); }
	public static SeparatorType getGbsettingsRootLittlemenuSeparatortype() { return constant(SeparatorType.class, string(mSettings, "root.littleMenu.separatorType"), SeparatorType.LINE); }

	/********************************************************************************
	 * Sections
	 ********************************************************************************/

	public static ModuleType getGbsettingsSectionsType(String id) { return constant(ModuleType.class, string(section(id), "type"), ModuleType.UNKNOWN); }
	/**
	 * Unlike the type above, which falls back to UNKNOWN, the service and both templates give null
	 * when unset or unmatched.
	 */
	public static Service getGbsettingsSectionsService(String id) { return constant(Service.class, string(section(id), "service"), null); }
	public static TemplateType getGbsettingsSectionsTemplate(String id) { return constant(TemplateType.class, string(section(id), "template"), null); }
	public static TemplateType getGbsettingsSectionDetailTemplate(String id) { return constant(TemplateType.class, string(section(id), "detailTemplate"), null); }
	public static String getGbsettingsSectionsTitle(String id) { return string(section(id), "title"); }
	public static String getGbsettingsSectionsLivetitle(String id) { return string(section(id), "liveTitle"); }
	public static String[] getGbsettingsSectionsTargets(String id) { return strings(section(id), "targets"); }
	/**
	 * The caller's defaultValue is returned only when the key is absent or JSON null; an empty
	 * string is kept as is.
	 */
	public static String getGbsettingsSectionsInfoscontenttype(String id, String defaultValue) { String s = string(section(id), "infosContentType"); return s != null ? s : defaultValue; }
	public static String getGbsettingsSectionsUrl(String id) { return string(section(id), "url"); }
	/**
	 * The index addresses subsections.items; an out-of-range index gives null.
	 */
	public static String getGbsettingsSectionsSubsectionsUrl(String id, int index) { return string(subsection(id, index), "url"); }
	/**
	 * kml.url is a nested path, while geojsonUrl is one key on the section.
	 */
	public static String getGbsettingsSectionsKmlUrl(String id) { return string(section(id), "kml.url"); }
	public static String getGbsettingsSectionGeojsonurl(String id) { return string(section(id), "geojsonUrl"); }
	public static boolean getGbsettingsSectionsAllowavatar(String id) { return bool(section(id), "allowAvatar"); }
	public static boolean getGbsettingsSectionsIsrtl(String id) { return bool(section(id), "isRtl"); }
	public static boolean getGbsettingsSectionsShowprofilepic(String id) { return bool(section(id), "showProfilePic"); }
	public static String getGbsettingsSectionsIconImageImageUrl(String id) { return string(section(id), "icon.image.imageUrl"); }
	public static boolean getGbsettingsSectionsIconImageIscolored(String id) { return bool(section(id), "icon.image.isColored"); }
	public static String getGbsettingsSectionsDefaultthumbImageUrl(String id) { return string(section(id), "defaultThumb.imageUrl"); }
	/**
	 * -1 is returned when unset, so it can be told apart from an explicit 0; profilePicRadius
	 * below falls back to 0 and has no such marker.
	 */
	public static float getGbsettingsSectionsCornerRadius(String id) { return number(section(id), "cornerRadius", -1); }
	public static float getGbsettingsSectionsProfilepicradius(String id) { return number(section(id), "profilePicRadius", 0); }
	/**
	 * Each side reads its own key; inPixels true gives device pixels, false the stored dp.
	 */
	public static int getGbsettingsSectionsMarginLeft(String id, boolean inPixels) { return margin(id, "left", inPixels); }
	public static int getGbsettingsSectionsMarginTop(String id, boolean inPixels) { return margin(id, "top", inPixels); }
	public static int getGbsettingsSectionsMarginRight(String id, boolean inPixels) { return margin(id, "right", inPixels); }
	public static int getGbsettingsSectionsMarginBottom(String id, boolean inPixels) { return margin(id, "bottom", inPixels); }

	// Subsections
	public static boolean getGbsettingsSectionsSubsectionsEnabled(String id) { return bool(section(id), "subsections.enabled"); }
	/**
	 * Items are counted whether or not subsections.enabled is true; 0 when the array is missing or
	 * not an array.
	 */
	public static int getGbsettingsSectionsSubsectionsCount(String id) { Object items = value(section(id), "subsections.items"); return items instanceof JSONArray ? ((JSONArray) items).length() : 0; }
	public static String getGbsettingsSectionsSubsectionsTitle(String id, int index) { return string(subsection(id, index), "title"); }
	/**
	 * The category template falls back to PAGER.
	 */
	public static CategoryTemplate getGbsettingsSectionsCategoriesTemplate(String id) { return constant(CategoryTemplate.class, string(section(id), "categories.template"), CategoryTemplate.PAGER); }
	public static int getGbsettingsSectionsCategoriesExpandableCellbackgroundcolor(String id) { return color(section(id), "categories.expandable.cellBackgroundColor", Color.WHITE); }
	public static String getGbsettingsSectionsCategoriesExpandableCellbackgroundimageImageurl(String id) { return string(section(id), "categories.expandable.cellBackgroundImage.imageUrl"); }
	public static int getGbsettingsSectionsCategoriesExpandableSelectedbackgroundcolor(String id) { return color(section(id), "categories.expandable.selectedBackgroundColor", Color.LTGRAY); }
	public static String getGbsettingsSectionsCategoriesExpandableSelectedbackgroundimageImageurl(String id) { return string(section(id), "categories.expandable.selectedBackgroundImage.imageUrl"); }
	public static int getGbsettingsSectionsCategoriesExpandableTextcolor(String id) { return color(section(id), "categories.expandable.textColor", Color.BLACK); }
	public static int getGbsettingsSectionsCategoriesExpandableSelectedtextcolor(String id) { return color(section(id), "categories.expandable.selectedTextColor", Color.BLACK); }
	public static int getGbsettingsSectionsCategoriesExpandableSeparatorcolor(String id) { return color(section(id), "categories.expandable.separatorColor", Color.LTGRAY); }
	public static SeparatorType getGbsettingsSectionsCategoriesExpandableSeparatortype(String id) { return constant(SeparatorType.class, string(section(id), "categories.expandable.separatorType"), SeparatorType.LINE); }

	// Swipe menu
	public static int getGbsettingsSectionsMenuCellbackgroundcolor(String id) { return color(section(id), "menu.cellBackgroundColor", Color.WHITE); }
	/**
	 * Image URLs are returned as plain strings, unchecked; a colour and an image for the same cell
	 * are separate keys and nothing here chooses between them.
	 */
	public static String getGbsettingsSectionsMenuCellbackgroundimageImageurl(String id) { return string(section(id), "menu.cellBackgroundImage.imageUrl"); }
	public static int getGbsettingsSectionsMenuSelectedbackgroundcolor(String id) { return color(section(id), "menu.selectedBackgroundColor", Color.LTGRAY); }
	public static String getGbsettingsSectionsMenuSelectedbackgroundimageImageUrl(String id) { return string(section(id), "menu.selectedBackgroundImage.imageUrl"); }
	public static int getGbsettingsSectionsMenuSelectedtextcolor(String id) { return color(section(id), "menu.selectedTextColor", Color.BLACK); }
	public static int getGbsettingsSectionsMenuTextfontColor(String id) { return color(section(id), "menu.textFont.color", Color.BLACK); }
	public static String getGbsettingsSectionsMenuTextfontUrl(String id) { return string(section(id), "menu.textFont.url"); }
	public static int getGbsettingsSectionsMenuIconNormalcolor(String id) { return color(section(id), "menu.icon.normalColor", Color.BLACK); }
	public static String getGbsettingsSectionsMenuIconNormaltextureImageurl(String id) { return string(section(id), "menu.icon.normalTexture.imageUrl"); }
	public static int getGbsettingsSectionsMenuIconSelectedcolor(String id) { return color(section(id), "menu.icon.selectedColor", Color.BLACK); }
	public static String getGbsettingsSectionsMenuIconSelectedtextureImageurl(String id) { return string(section(id), "menu.icon.selectedTexture.imageUrl"); }

	// Little swipe menu
	public static int getGbsettingsSectionsLittlemenuCellbackgroundcolor(String id) { return color(section(id), "littleMenu.cellBackgroundColor", Color.WHITE); }
	/**
	 * The little menu repeats the menu keys under littleMenu and adds its own font size, 12 by
	 * default, and a label flag.
	 */
	public static String getGbsettingsSectionsLittlemenuCellbackgroundimageImageurl(String id) { return string(section(id), "littleMenu.cellBackgroundImage.imageUrl"); }
	public static int getGbsettingsSectionsLittlemenuSelectedbackgroundcolor(String id) { return color(section(id), "littleMenu.selectedBackgroundColor", Color.LTGRAY); }
	public static String getGbsettingsSectionsLittlemenuSelectedbackgroundimageImageUrl(String id) { return string(section(id), "littleMenu.selectedBackgroundImage.imageUrl"); }
	public static int getGbsettingsSectionsLittlemenuSelectedtextcolor(String id) { return color(section(id), "littleMenu.selectedTextColor", Color.BLACK); }
	public static int getGbsettingsSectionsLittlemenuTextfontColor(String id) { return color(section(id), "littleMenu.textFont.color", Color.BLACK); }
	public static int getGbsettingsSectionsLittlemenuTextfontSize(String id) { return integer(section(id), "littleMenu.textFont.size", 12); }
	public static String getGbsettingsSectionsLittlemenuTextfontUrl(String id) { return string(section(id), "littleMenu.textFont.url"); }
	public static int getGbsettingsSectionsLittlemenuIconNormalcolor(String id) { return color(section(id), "littleMenu.icon.normalColor", Color.BLACK); }
	public static String getGbsettingsSectionsLittlemenuIconNormaltextureImageurl(String id) { return string(section(id), "littleMenu.icon.normalTexture.imageUrl"); }
	public static int getGbsettingsSectionsLittlemenuIconSelectedcolor(String id) { return color(section(id), "littleMenu.icon.selectedColor", Color.BLACK); }
	public static String getGbsettingsSectionsLittlemenuIconSelectedtextureImageurl(String id) { return string(section(id), "littleMenu.icon.selectedTexture.imageUrl"); }
	/**
	 * Off unless set to JSON true.
	 */
	public static boolean getGbsettingsSectionsLittlemenuShowsectionLabel(String id) { return bool(section(id), "littleMenu.showSection.label"); }

	// Lists
	public static int getGbsettingsSectionsTitlefontColor(String id) { return color(section(id), "titleFont.color", Color.BLACK); }
	/**
	 * Title and subtitle sizes default to 16 and 12; a fractional size is truncated.
	 */
	public static int getGbsettingsSectionsTitlefontSize(String id) { return integer(section(id), "titleFont.size", 16); }
	public static String getGbsettingsSectionsTitlefontUrl(String id) { return string(section(id), "titleFont.url"); }
	public static int getGbsettingsSectionsSubtitlefontColor(String id) { return color(section(id), "subtitleFont.color", Color.DKGRAY); }
	public static int getGbsettingsSectionsSubtitlefontSize(String id) { return integer(section(id), "subtitleFont.size", 12); }
	public static String getGbsettingsSectionsSubtitlefontUrl(String id) { return string(section(id), "subtitleFont.url"); }
	public static int getGbsettingsSectionsListbackgroundcolor(String id) { return color(section(id), "listBackgroundColor", Color.WHITE); }
	/**
	 * Opacity is a float read as is, 1 when absent; values outside 0 to 1 are passed through
	 * unchanged.
	 */
	public static float getGbsettingsSectionsListbackgroundopacity(String id) { return number(section(id), "listBackgroundOpacity", 1); }
	/**
	 * Borders default to transparent, so none shows until a colour is set.
	 */
	public static int getGbsettingsSectionsBordercolor(String id) { return color(section(id), "borderColor", Color.TRANSPARENT); }
	public static int getGbsettingsSectionsSeparatorcolor(String id) { return color(section(id), "separatorColor", Color.LTGRAY); }
	public static SeparatorType getGbsettingsSectionsSeparatortype(String id) { return constant(SeparatorType.class, string(section(id), "separatorType"), SeparatorType.LINE); }

	// Twitter
	public static String getGbsettingsSectionsTwittericonImageImageUrl(String id) { return string(section(id), "twitterIcon.image.imageUrl"); }
	/**
	 * All Twitter keys sit on the section itself; banner font sizes default to 18, 14 and 12,
	 * profile ones to 18 and 12.
	 */
	public static int getGbsettingsSectionsTwittericonNormalcolor(String id) { return color(section(id), "twitterIcon.normalColor", Color.BLACK); }
	public static String getGbsettingsSectionsTwittericonNormaltextureImageurl(String id) { return string(section(id), "twitterIcon.normalTexture.imageUrl"); }
	public static int getGbsettingsSectionsBannerbackgroundcolor(String id) { return color(section(id), "bannerBackgroundColor", Color.WHITE); }
	public static int getGbsettingsSectionsBannertitlefontColor(String id) { return color(section(id), "bannerTitleFont.color", Color.BLACK); }
	public static int getGbsettingsSectionsBannertitlefontSize(String id) { return integer(section(id), "bannerTitleFont.size", 18); }
	public static String getGbsettingsSectionsBannertitlefontUrl(String id) { return string(section(id), "bannerTitleFont.url"); }
	public static int getGbsettingsSectionsBannersubtitlefontColor(String id) { return color(section(id), "bannerSubtitleFont.color", Color.DKGRAY); }
	public static int getGbsettingsSectionsBannersubtitlefontSize(String id) { return integer(section(id), "bannerSubtitleFont.size", 14); }
	public static String getGbsettingsSectionsBannersubtitlefontUrl(String id) { return string(section(id), "bannerSubtitleFont.url"); }
	public static int getGbsettingsSectionsBannerinfosfontColor(String id) { return color(section(id), "bannerInfosFont.color", Color.DKGRAY); }
	public static int getGbsettingsSectionsBannerinfosfontSize(String id) { return integer(section(id), "bannerInfosFont.size", 12); }
	public static String getGbsettingsSectionsBannerinfosfontUrl(String id) { return string(section(id), "bannerInfosFont.url"); }
	public static int getGbsettingsSectionsProfiletitlefontColor(String id) { return color(section(id), "profileTitleFont.color", Color.BLACK); }
	public static int getGbsettingsSectionsProfiletitlefontSize(String id) { return integer(section(id), "profileTitleFont.size", 18); }
	public static String getGbsettingsSectionsProfiletitlefontUrl(String id) { return string(section(id), "profileTitleFont.url"); }
	public static int getGbsettingsSectionsProfilesubtitlefontColor(String id) { return color(section(id), "profileSubtitleFont.color", Color.DKGRAY); }
	public static int getGbsettingsSectionsProfilesubtitlefontSize(String id) { return integer(section(id), "profileSubtitleFont.size", 12); }
	public static String getGbsettingsSectionsProfilesubtitlefontUrl(String id) { return string(section(id), "profileSubtitleFont.url"); }
	/**
	 * Follow button colours default to blue when off, white when on and a blue fill.
	 */
	public static int getGbsettingsSectionsFollowbuttoncoloroff(String id) { return color(section(id), "followButtonColorOff", Color.BLUE); }
	public static int getGbsettingsSectionsFollowbuttoncoloron(String id) { return color(section(id), "followButtonColorOn", Color.WHITE); }
	public static int getGbsettingsSectionsFollowbuttonfillcolor(String id) { return color(section(id), "followButtonFillColor", Color.BLUE); }

	// Loyalty
	public static String getGbsettingsSectionsLoyaltyUrl(String id) { return string(section(id), "loyalty.url"); }
	/**
	 * The QR code keys sit under actionScreens.qrcode of the same section that holds loyalty.url.
	 */
	public static int getGbsettingsSectionsActionscreensQrcodeButtonbackgroundcolor(String id) { return color(section(id), "actionScreens.qrcode.buttonBackgroundColor", Color.GRAY); }
	public static int getGbsettingsSectionsActionscreensQrcodeButtoncolor(String id) { return color(section(id), "actionScreens.qrcode.buttonColor", Color.BLACK); }
}
