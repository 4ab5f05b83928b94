/*
 * Holds, as nested enums, every fixed choice a settings file can name: detail and list templates,
 * module and root types, services, category templates, separators, navbar effects and ad networks.
 */
package com.obvizo.v2.data;

/**
 * The values of the settings' enumerated strings ("swipe" -> RootType.SWIPE); Settings parses them
 */
public class SettingsConstants {

	public enum TemplateType {
		ARTICLE_DETAIL_TOOLBARUP, ARTICLE_DETAIL_TOOLBAR_SWIPE, ARTICLE_DETAIL_TOOLBAR_ANDROID,
		SOUND_DETAIL_TOOLBAR_SWIPE, SOUND_DETAIL_TOOLBAR_ANDROID,
		AGENDA_DETAIL_CLASSIC, AGENDA_DETAIL_BANNER,
		TWITTER_DETAIL_CLASSIC,
		TWITTER_LIST_CLASSIC, TWITTER_LIST_PHOTO, TWITTER_LIST_BANNER
	}

	public enum ModuleType {
		ARTICLE, PHOTO, VIDEO, TWITTER, SOUND, EVENT, MAPS_DISTANT, USERLIST, PROFILE, UNKNOWN
	}

	/**
	 * The settings write these in lower case, such as 'large_typo' or 'little_swipe', and each one
	 * picks a home activity.
	 */
	public enum RootType {
		SWIPE, TABBAR, TABBAR_CLASSIC, SLATE, TYPO, LARGE_TYPO, GRID, FROM_SCRATCH, LITTLE_SWIPE
	}

	public enum Service {
		SOUNDCLOUD
	}

	public enum CategoryTemplate {
		CIRCLEBAND, PAGER, DROPDOWN, EXPANDABLE
	}

	public enum SeparatorType {
		NONE, LINE
	}

	public enum NavbarEffect {
		HIDE
	}

	public enum AdType {
		ADTECH
	}
}
