/*
 * Mutable model of one map feature read from a map document. It holds texts, a style reference and
 * style values stored as unconverted strings. Coordinates are kept twice, as the raw string and as
 * a parsed LatLng list; setCoordinates and resetCoordinates keep the two in step. copyPlacemark
 * returns a copy whose point list can change without touching the original.
 */
package com.obvizo.v2.core.maps.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A point, line or polygon of a map, with its texts and its style (colours and opacities as strings)
 */
public class Placemark implements Cloneable {

	private String id;
	private String title;
	private String description;
	private String styleUrl;
	private String type;
	private boolean isFilled;
	private boolean isPoint;
	private String coordinates;
	/**
	 * The parsed form of coordinates. setCoordinates and resetCoordinates replace it with a new
	 * list instead of clearing it, so a list already handed out keeps its old points.
	 */
	private ArrayList<LatLng> mPointsList = new ArrayList<LatLng>();
	private String markersize;
	private String markercolor;
	private String markersymbol;
	private String stroke;
	private String strokeopacity;
	private String strokewidth;
	private String fill;
	private String fillOpacity;

	/**
	 * @return a copy with the same values and its own points list
	 */
	public Placemark copyPlacemark() {
		try {
			// Object.clone copies fields shallowly, so the copy would share mPointsList; the next
			// line gives the copy its own list. The LatLng entries themselves are still shared.
			Placemark copy = (Placemark) clone();
			copy.mPointsList = new ArrayList<LatLng>(mPointsList);
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable, so the checked exception
			// becomes an unchecked error.
			throw new AssertionError(e);
		}
	}

	public void resetCoordinates() {
		coordinates = null;
		mPointsList = new ArrayList<LatLng>();
	}

	/**
	 * @param coordinates "lng,lat[,alt]" tuples separated by spaces, which also fill the points list
	 */
	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
		mPointsList = new ArrayList<LatLng>();
		// Splits on any run of whitespace after trimming, so newlines and tabs between tuples also
		// work. "2.35,48.85,0 2.29,48.86" gives two tuples. An empty string gives no points, and a
		// null one throws.
		for (String tuple : coordinates.trim().split("\\s+")) {
			String[] values = tuple.split(",");
			// Tuples are longitude first but LatLng takes latitude first, so the values are
			// swapped: "2.35,48.85,0" becomes LatLng(48.85, 2.35). Tuples with fewer than two
			// values are skipped and any altitude is ignored. A value that is not a number throws
			// NumberFormatException.
			if (values.length >= 2)
				mPointsList.add(new LatLng(Double.parseDouble(values[1]), Double.parseDouble(values[0])));
		}
	}

	public String getCoordinates() { return coordinates; }
	public ArrayList<LatLng> getmPointsList() { return mPointsList; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getStyleUrl() { return styleUrl; }
	public void setStyleUrl(String styleUrl) { this.styleUrl = styleUrl; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public boolean isFilled() { return isFilled; }
	public void setIsFilled(boolean isFilled) { this.isFilled = isFilled; }
	public void setIsPoint(boolean isPoint) { this.isPoint = isPoint; }
	public String getMarkersize() { return markersize; }
	public void setMarkersize(String markersize) { this.markersize = markersize; }
	public String getMarkercolor() { return markercolor; }
	public void setMarkercolor(String markercolor) { this.markercolor = markercolor; }
	public String getMarkersymbol() { return markersymbol; }
	public void setMarkersymbol(String markersymbol) { this.markersymbol = markersymbol; }
	public String getStroke() { return stroke; }
	public void setStroke(String stroke) { this.stroke = stroke; }
	public String getStrokeopacity() { return strokeopacity; }
	public void setStrokeopacity(String strokeopacity) { this.strokeopacity = strokeopacity; }
	public String getStrokewidth() { return strokewidth; }
	public void setStrokewidth(String strokewidth) { this.strokewidth = strokewidth; }
	public String getFill() { return fill; }
	public void setFill(String fill) { this.fill = fill; }
	public String getFillOpacity() { return fillOpacity; }
	public void setFillOpacity(String fillOpacity) { this.fillOpacity = fillOpacity; }
}
