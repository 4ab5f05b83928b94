/*
 * Holds one map style: an id and three sub-style objects created along with it. getLineStyle,
 * getPolyStyle and getIconStyle therefore never return null, and callers set values through them.
 * Colours, widths and the icon URL are kept as the raw strings read from the document.
 */
package com.obvizo.v2.core.maps.utils;

/**
 * A KML style: its id and its line, polygon and icon styles
 */
public class NavigationDataSetStyle {

	private String mId;
	/**
	 * Sub-styles are created up front, so a style with no line, polygon or icon section still has
	 * empty sub-styles whose getters return null.
	 */
	private LineStyle mLineStyle = new LineStyle();
	private PolyStyle mPolyStyle = new PolyStyle();
	private IconStyle mIconStyle = new IconStyle();

	public static class LineStyle {
		private String mColor;
		private String mWidth;

		public String getLineStyleColor() {
			return mColor;
		}

		public void setLineStyleColor(String color) {
			mColor = color;
		}

		public String getLineStyleWidth() {
			return mWidth;
		}

		public void setLineStyleWidth(String width) {
			mWidth = width;
		}
	}

	public static class PolyStyle {
		private String mColor;

		public String getPolyStyleColor() {
			return mColor;
		}

		public void setPolyStyleColor(String color) {
			mColor = color;
		}
	}

	public static class IconStyle {
		private String mColor;
		private String mUrl;

		public void setIconStyleColor(String color) {
			mColor = color;
		}

		public String getIconStyleUrl() {
			return mUrl;
		}

		public void setIconStyleUrl(String url) {
			mUrl = url;
		}
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public LineStyle getLineStyle() {
		return mLineStyle;
	}

	public PolyStyle getPolyStyle() {
		return mPolyStyle;
	}

	public IconStyle getIconStyle() {
		return mIconStyle;
	}
}
