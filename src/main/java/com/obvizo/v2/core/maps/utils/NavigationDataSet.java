/*
 * Collects what a map document parser reads. The parser fills a current placemark or style, then
 * commits it: addCurrentPlacemark appends the placemark to the list, and addCurrentStyle files the
 * style under its id.
 */
package com.obvizo.v2.core.maps.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The placemarks and styles read from a KML or GeoJSON document, with the placemark and style being read
 */
public class NavigationDataSet {

	private ArrayList<Placemark> mPlacemarks = new ArrayList<Placemark>();
	private Map<String, NavigationDataSetStyle> mStyleMap = new HashMap<String, NavigationDataSetStyle>();
	private Placemark mCurrentPlacemark;
	private NavigationDataSetStyle mCurrentStyle;

	public ArrayList<Placemark> getPlacemarks() {
		return mPlacemarks;
	}

	public Map<String, NavigationDataSetStyle> getStyleMap() {
		return mStyleMap;
	}

	public Placemark getCurrentPlacemark() {
		return mCurrentPlacemark;
	}

	public void setCurrentPlacemark(Placemark placemark) {
		mCurrentPlacemark = placemark;
	}

	public NavigationDataSetStyle getCurrentStyle() {
		return mCurrentStyle;
	}

	public void setCurrentStyle(NavigationDataSetStyle style) {
		mCurrentStyle = style;
	}

	/**
	 * Adds the object itself, not a copy, so a new placemark must be set as current before the
	 * next one is filled.
	 */
	public void addCurrentPlacemark() {
		mPlacemarks.add(mCurrentPlacemark);
	}

	public void addCurrentStyle() {
		// Styles are keyed by id, so a later style with the same id replaces the earlier one.
		// HashMap also accepts a null id as a key.
		mStyleMap.put(mCurrentStyle.getId(), mCurrentStyle);
	}
}
