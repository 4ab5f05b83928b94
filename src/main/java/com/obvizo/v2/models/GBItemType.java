/*
 * The kinds of content item, returned by each GBItem subclass's getItemType, for example TWITTER
 * for GBTwitter.
 */
package com.obvizo.v2.models;

public enum GBItemType {
	SOUND, SOUNDCLOUD, VIDEO, EVENT, MAPS, TWITTER
}
