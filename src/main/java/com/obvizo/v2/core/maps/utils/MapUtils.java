/*
 * Turns KML text and GeoJSON feature collections into NavigationDataSet objects of placemarks and
 * styles, and builds Google Maps polyline, polygon and marker options for drawing them. The KML
 * path is a pull-parser loop whose static flags record which style block is open; the GeoJSON path
 * walks each feature's geometry and copies its properties onto placemarks. Both paths divert
 * placemarks that carry an icon URL into the shared static mMarkerWithIcons set instead of the
 * returned set, and record those URLs in iconsUrls. LoadGeojsonAsyncTask parses KML before GeoJSON
 * off the UI thread, hands both sets to a listener, then requests each icon and redraws matching
 * placemarks as images arrive.
 */
package com.obvizo.v2.core.maps.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.LineString;
import com.cocoahero.android.geojson.MultiLineString;
import com.cocoahero.android.geojson.MultiPoint;
import com.cocoahero.android.geojson.MultiPolygon;
import com.cocoahero.android.geojson.Point;
import com.cocoahero.android.geojson.Polygon;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.data.Settings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MapUtils{

	
	
	public static final String TAG = MapUtils.class.getSimpleName();

	/**
	 * Parser state for the KML loop: each flag is set on a start tag and cleared on the matching
	 * end tag, so a color element is assigned to whichever style block is currently open. Being
	 * static, they carry over between calls.
	 */
	private static boolean isLineStyle = false;
	private static boolean isPolyStyle = false;
	private static boolean isIconStyle = false;
	/**
	 * True only between Icon start and end tags, so an href counts as an icon URL only when it
	 * sits inside an Icon element.
	 */
	private static boolean isIconUrl = false;
	/**
	 * Set when a MultiGeometry opens and cleared at the Placemark end tag; while set, each new
	 * geometry inside the same placemark starts a separate placemark.
	 */
	private static boolean isMultiGeometry = false;
	
	/**
	 * Every icon URL seen by either parser; its size decides in onPostExecute whether any icons
	 * remain to fetch. Duplicates collapse because it is a set, and the shown code never empties
	 * it.
	 */
	final static LinkedHashSet<String> iconsUrls = new LinkedHashSet<String>();
	/**
	 * Placemarks whose icon must be downloaded before drawing, plus every KML style, shared across
	 * calls and read by LoadGeojsonAsyncTask after both parses finish.
	 */
	final static NavigationDataSet mMarkerWithIcons = new NavigationDataSet();

	/********************************************************************************************************************************************************************
	 * 
	 * 
	 * Build Navigationdataset from kml 
	 * 
	 * 
	 *******************************************************************************************************************************************************************/
	public static NavigationDataSet getNavigationDataSetFromKml(String kmlstring){

		// The placemark and style under construction live on dataSet as its current placemark and
		// current style until their end tags add them.
		NavigationDataSet dataSet = new NavigationDataSet();
		// a previous parse that stopped on an error may have left these set
		isLineStyle = isPolyStyle = isIconStyle = isIconUrl = isMultiGeometry = false;
		
		// Removing the list from itself empties it; together with the style map clear this drops
		// icon placemarks from the previous load, so the KML parse must run before any GeoJSON
		// conversion whose icon placemarks should be kept.
		mMarkerWithIcons.getPlacemarks().removeAll(mMarkerWithIcons.getPlacemarks());
		mMarkerWithIcons.getStyleMap().clear();



		//Creation and parsing of XML using a parser
		XmlPullParserFactory pullParserFactory;
		try {
			pullParserFactory = XmlPullParserFactory.newInstance();
			// With namespaces off, getName returns tag names as written, so a prefixed tag such as
			// kml:Placemark matches none of the cases below.
			pullParserFactory.setNamespaceAware(false);
			XmlPullParser parser = pullParserFactory.newPullParser();
			parser.setInput(new StringReader(kmlstring));

			// The loop advances only at its bottom; elements read through readAttribute have
			// already been consumed up to their end tag, so their END_TAG event is skipped and
			// must not need handling.
			int eventType = parser.getEventType();
			
			//Read through the XML event by event and fill NavigationDataSet accordingly
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType){
				case XmlPullParser.START_TAG:

					String name;
					name = parser.getName();
					// Tags not listed here fall through and are ignored, while their children are
					// still visited.
					switch (name) {

					case ("MultiGeometry"): 
						isMultiGeometry = true;
						break;

						/**
						 *  Style
						 **/
					case ("Style"):
						// A Style opens a fresh style whose id is the key later matched against a
						// placemark's styleUrl; getAttributeValue gives null when the id attribute
						// is missing.
						dataSet.setCurrentStyle(new NavigationDataSetStyle());
						dataSet.getCurrentStyle().setId(parser.getAttributeValue(null, "id"));
						break;

					case ("LineStyle"):
						isLineStyle = true;
						break;

					case ("PolyStyle"):
						isPolyStyle = true;
						break;

					case ("IconStyle"):
						isIconStyle = true;
						break;

					case ("color"):

						// The text inside color is read here; an invalid color string makes
						// Color.parseColor throw, which ends the whole parse through the outer
						// catch.
						String color = readAttribute(parser,"color");

						/**
						 * KML decoding : aabbggrr
						 * -> #aarrggbb
						 */
						if(Utils.isStringValid(color) && color.length()==8){
							// Reorders KML byte order into the Android form: "80ff0000" has alpha
							// 80, blue ff, green 00, red 00, and becomes "#800000ff", a
							// half-transparent blue.
							color = "#" + color.substring(0, 2) + color.substring(6, 8) + color.substring(4, 6) + color.substring(2, 4);
						}else{
							// Any other length only gains a leading '#', so "ff0000" becomes
							// "#ff0000" with its digits left in place.
							color = "#" + color;
						}


						int rgba = Color.parseColor(color);
						// Alpha is 0 to 255; below it is divided by 255 and stored as text, so
						// alpha 128 gives "0.5019608".
						float opacity = Color.alpha(rgba);

						if(dataSet.getCurrentStyle()!=null){
							if(isLineStyle){
								dataSet.getCurrentStyle().getLineStyle().setLineStyleColor(color);
								if(dataSet.getCurrentPlacemark()!=null){
									dataSet.getCurrentPlacemark().setStroke(color);
									dataSet.getCurrentPlacemark().setStrokeopacity(String.valueOf(opacity/255f));
								}
							}else if(isPolyStyle){
								dataSet.getCurrentStyle().getPolyStyle().setPolyStyleColor(color);
								if(dataSet.getCurrentPlacemark()!=null){
									dataSet.getCurrentPlacemark().setFill(color);
									dataSet.getCurrentPlacemark().setFillOpacity(String.valueOf(opacity/255f));
								}
							}else if(isIconStyle){
								dataSet.getCurrentStyle().getIconStyle().setIconStyleColor(color);
								if(dataSet.getCurrentPlacemark()!=null){
									dataSet.getCurrentPlacemark().setStroke(color);
								}
							}
						}

						break;

					case("width"):
						// Assumes width sits inside a Style; elsewhere the current style is null
						// and the exception ends the parse through the outer catch.
						dataSet.getCurrentStyle().getLineStyle().setLineStyleWidth(readAttribute(parser, "width"));

						break;

					case ("Icon"):

						isIconUrl = true;

						break;

					case("href"):	

						String url = readAttribute(parser, "href");

						// Only an href inside an Icon element is recorded, both on the open style
						// and in the shared URL set.
						if(isIconUrl && Utils.isStringValid(url)){

							dataSet.getCurrentStyle().getIconStyle().setIconStyleUrl(url);
							iconsUrls.add(url);

						}
						break;


						/**
						 * Placemark
						 **/
					case ("Placemark"):
						// The previous placemark was already added and cleared at its end tag, so
						// replacing it here loses nothing.
						dataSet.setCurrentPlacemark(new Placemark());
						break;

					case ("name"):
						if(dataSet.getCurrentPlacemark()!=null){
							dataSet.getCurrentPlacemark().setTitle(readAttribute(parser, "name"));
						}
						break;

					case ("description"):
						if(dataSet.getCurrentPlacemark()!=null){
							dataSet.getCurrentPlacemark().setDescription(readAttribute(parser, "description"));
						}
						break;

					case ("styleUrl"):

						if(dataSet.getCurrentPlacemark()!=null){
							// Drops the leading '#', so "#route1" becomes "route1" and matches a
							// Style whose id is route1.
							dataSet.getCurrentPlacemark().setStyleUrl(readAttribute(parser, "styleUrl").replaceFirst("#", ""));
						}
						break;

						/**
						 * Geometry
						 **/
					case ("LineString"):
						if(dataSet.getCurrentPlacemark()!=null){
							// Inside a MultiGeometry, once the current placemark already holds
							// points, it is added as is and parsing continues on a copy with its
							// coordinates reset, so each geometry becomes its own placemark
							// sharing title and style.
							if(isMultiGeometry && !dataSet.getCurrentPlacemark().getmPointsList().isEmpty()){
								dataSet.addCurrentPlacemark();
								dataSet.setCurrentPlacemark(dataSet.getCurrentPlacemark().copyPlacemark());
								dataSet.getCurrentPlacemark().resetCoordinates();
							}
							
							dataSet.getCurrentPlacemark().setType("line");
						}
						break;

					case ("Polygon"):
						if(dataSet.getCurrentPlacemark()!=null){

							if(isMultiGeometry && !dataSet.getCurrentPlacemark().getmPointsList().isEmpty()){
								dataSet.addCurrentPlacemark();
								dataSet.setCurrentPlacemark(dataSet.getCurrentPlacemark().copyPlacemark());
								dataSet.getCurrentPlacemark().resetCoordinates();
							}
							
							dataSet.getCurrentPlacemark().setType("polygon");
							// Polygons are always marked filled here; PolyStyle colors set earlier
							// only change the fill color and opacity.
							dataSet.getCurrentPlacemark().setIsFilled(true);
						}
						break;

					case ("Point"):
						if(dataSet.getCurrentPlacemark()!=null){
							
							if(isMultiGeometry && !dataSet.getCurrentPlacemark().getmPointsList().isEmpty()){
								dataSet.addCurrentPlacemark();
								dataSet.setCurrentPlacemark(dataSet.getCurrentPlacemark().copyPlacemark());
								dataSet.getCurrentPlacemark().resetCoordinates();
							}
							
							dataSet.getCurrentPlacemark().setType("point");
							dataSet.getCurrentPlacemark().setIsPoint(true);
						}
						break;

					case("coordinates"):
						if(dataSet.getCurrentPlacemark()!=null){
							Placemark pm = dataSet.getCurrentPlacemark();
							// A second coordinates element for the same placemark first adds the
							// placemark as it stands, then reads the new coordinates into the same
							// object.
							if(Utils.isStringValid(pm.getCoordinates())){
								// A placemark whose style has an icon URL goes to the icon set;
								// only styles whose end tag was already parsed are in the map, so
								// the Style must come before the placemark that refers to it.
								if (dataSet.getStyleMap().get(dataSet.getCurrentPlacemark().getStyleUrl()) != null
										&& Utils.isStringValid(dataSet.getStyleMap().get(dataSet.getCurrentPlacemark().getStyleUrl()).getIconStyle().getIconStyleUrl())) {

									mMarkerWithIcons.setCurrentPlacemark(dataSet.getCurrentPlacemark());
									mMarkerWithIcons.getCurrentPlacemark().setMarkersymbol(dataSet.getStyleMap().get(dataSet.getCurrentPlacemark().getStyleUrl()).getIconStyle().getIconStyleUrl());
									mMarkerWithIcons.addCurrentPlacemark();

								}else{
									dataSet.addCurrentPlacemark();
								}
							}
							pm.setCoordinates(readAttribute(parser, "coordinates"));
							dataSet.setCurrentPlacemark(pm);
						}

						break;

						/**
						 * Data
						 **/
					case("Data"):
						// The name attribute picks which placemark field receives the Data
						// element's text; a Data element without a name attribute makes this
						// switch throw and ends the parse.
						switch(parser.getAttributeValue(null, "name")){
						case("title"):
							if(dataSet.getCurrentPlacemark()!=null){
								dataSet.getCurrentPlacemark().setTitle(readAttribute(parser, "Data"));
							}
							break;
						case("description"):
							if(dataSet.getCurrentPlacemark()!=null){
								dataSet.getCurrentPlacemark().setDescription(readAttribute(parser, "Data"));
							}
							break;
						case("id"):
							if(dataSet.getCurrentPlacemark()!=null){
								dataSet.getCurrentPlacemark().setId(readAttribute(parser, "Data"));
							}
							break;
						case("marker-size"):
							if(dataSet.getCurrentPlacemark()!=null){
								dataSet.getCurrentPlacemark().setMarkersize(readAttribute(parser, "Data"));
							}
							break;
						case("marker-color"):
							if(dataSet.getCurrentPlacemark()!=null){
								dataSet.getCurrentPlacemark().setMarkercolor(readAttribute(parser, "Data"));
							}
							break;
						case("marker-symbol"):
							if(dataSet.getCurrentPlacemark()!=null){
								dataSet.getCurrentPlacemark().setMarkersymbol(readAttribute(parser, "Data"));
							}
							break;
						case("stroke"):
							if(dataSet.getCurrentPlacemark()!=null){
								dataSet.getCurrentPlacemark().setStroke(readAttribute(parser, "Data"));
							}
							break;
						case("stroke-opacity"):
							if(dataSet.getCurrentPlacemark()!=null){
								dataSet.getCurrentPlacemark().setStrokeopacity(readAttribute(parser, "Data"));
							}
							break;
						case("stroke-width"):
							if(dataSet.getCurrentPlacemark()!=null){
								dataSet.getCurrentPlacemark().setStrokewidth(readAttribute(parser, "Data"));
							}
							break;
						}
						break;


					// Known container tags are listed only so they are clearly ignored; their
					// children are still handled by the cases above.
					case("kml"):

						break;

					case ("Document"):
						// DO NOTHING
						break;

					case ("ExtendedData"):
						// DO NOTHING
						break;
					}

					break;

				case XmlPullParser.END_TAG:

					switch (parser.getName()) {
					case ("Placemark"):

						// Assumes every Placemark end tag follows a Placemark start tag, since the
						// current placemark is used without a null check.
						if (dataSet.getStyleMap().get(dataSet.getCurrentPlacemark().getStyleUrl()) != null
								&& Utils.isStringValid(dataSet.getStyleMap().get(dataSet.getCurrentPlacemark().getStyleUrl()).getIconStyle().getIconStyleUrl())) {

							mMarkerWithIcons.setCurrentPlacemark(dataSet.getCurrentPlacemark());
							// The marker symbol is overwritten with the style's icon URL, which
							// onPostExecute later passes to the image download.
							mMarkerWithIcons.getCurrentPlacemark().setMarkersymbol(dataSet.getStyleMap().get(dataSet.getCurrentPlacemark().getStyleUrl()).getIconStyle().getIconStyleUrl());
							mMarkerWithIcons.addCurrentPlacemark();

						}else{
							dataSet.addCurrentPlacemark();
						}
						isMultiGeometry = false;
						// Clearing the current placemark makes name, description, coordinates and
						// Data tags outside any placemark do nothing.
						dataSet.setCurrentPlacemark(null);
						break;


					case ("Style"):
						// The finished style is stored in both sets so the icon set's style map
						// matches the parsed document.
						dataSet.addCurrentStyle();
						
						//adding this style to the marker with icons NavigationDataSet
						mMarkerWithIcons.setCurrentStyle(dataSet.getCurrentStyle());
						mMarkerWithIcons.addCurrentStyle();

						// Resetting all three flags at the Style end keeps a malformed inner block
						// from leaking its flag into the next style.
						isPolyStyle = false;
						isLineStyle = false;
						isIconStyle = false;
						dataSet.setCurrentStyle(null);
						break;


					case ("LineStyle"):

						isLineStyle = false;
						break;


					case ("PolyStyle"):

						isPolyStyle = false;
						break;


					case ("IconStyle"):

						isIconStyle = false;

						break;

					case ("Icon"):

						isIconUrl = false;

						break;
					}
					break;
				}
				eventType = parser.next();
			}




		} catch (Exception e) {
			// Any parse failure is logged and the partly filled set is returned; the placemark in
			// progress at that point is not added.
			GBLog.e(TAG, e.toString());
		}

		
		return dataSet;

	}


	/**
	 * Precondition: the parser sits on the start tag named tag. It returns the element's text and
	 * leaves the parser on the matching end tag, or throws if the element holds child tags; for
	 * <name>Park</name> it returns "Park".
	 */
	private static String readAttribute(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
		
		String result = "";
		parser.require(XmlPullParser.START_TAG, null, tag);
		result = readText(parser);
		
		parser.require(XmlPullParser.END_TAG, null, tag);
		
		return result;
	}

	/**
	 * For an empty element the next event is the end tag itself, so "" is returned and the parser
	 * stays on that end tag.
	 */
	private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {

		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {

			result = parser.getText();

			// nextTag moves from the text to the following tag, skipping whitespace, which for a
			// text-only element is its end tag.
			parser.nextTag();
		}
		return result;
	}



	/********************************************************************************************************************************************************************
	 * 
	 * Build NavigationDataSet from GeoJson
	 * 
	 * 
	 *******************************************************************************************************************************************************************/
	public static NavigationDataSet getNavigationDataSetFromGeoJson(FeatureCollection geoJson, boolean main){

		NavigationDataSet ds = new NavigationDataSet();

		// One outer try covers all features, so an exception outside the per-property blocks stops
		// the loop and returns only the placemarks built so far.
		try{

			//getting list of features
			List<Feature> collection = geoJson.getFeatures();

			for(Feature f : collection){

				/*****************************************************************************************************************************************************
				 * Loading all points, multiPoints, lineStrings and MultiLineStrings
				 ******************************************************************************************************************************************************/

				if(f.getGeometry() instanceof Point){

					//Single point
					JSONArray points = (JSONArray) f.getGeometry().toJSON().get("coordinates");
					// GeoJSON positions are ordered longitude then latitude, and the string keeps
					// that order: [2.35, 48.85] becomes "2.35,48.85".
					double lng = (Double) points.get(0);
					double lat = (Double) points.get(1);

					ds.setCurrentPlacemark(new Placemark());
					ds.getCurrentPlacemark().setCoordinates(lng+","+lat);

					// Each property has its own try, so a missing key only skips that property
					// instead of the whole feature.
					try{
						ds.getCurrentPlacemark().setMarkercolor(f.getProperties().getString("marker-color"));
					}catch(Exception e){
						GBLog.e(TAG, e.toString());
					}
					try{
						ds.getCurrentPlacemark().setMarkersize(f.getProperties().getString("marker-size"));
					}catch(Exception e){
						GBLog.e(TAG,e.toString());
					}
					try{
						ds.getCurrentPlacemark().setMarkersymbol(f.getProperties().getString("marker-symbol"));
						// If marker-symbol is missing, getString throws before either call
						// completes, so neither the placemark nor iconsUrls gets a symbol.
						iconsUrls.add(f.getProperties().getString("marker-symbol"));
					}catch(Exception e){
						GBLog.e(TAG, e.toString());
					}
					try{
						ds.getCurrentPlacemark().setIsPoint(true);
					}catch(Exception e){
						GBLog.e(TAG, e.toString());
					}
					ds.getCurrentPlacemark().setType("point");
					// A point with an icon symbol is kept out of ds and drawn only after its image
					// is fetched.
					if(Utils.isStringValid(ds.getCurrentPlacemark().getMarkersymbol())){
						mMarkerWithIcons.setCurrentPlacemark(ds.getCurrentPlacemark());
						mMarkerWithIcons.addCurrentPlacemark();
					}else{
						ds.addCurrentPlacemark();
					}


				} else if(f.getGeometry() instanceof MultiPoint){

					//Multi point
					JSONArray multiPoints = (JSONArray) f.getGeometry().toJSON().get("coordinates");

					int nbPoints = multiPoints.length();

					// Every position of a MultiPoint becomes its own point placemark carrying the
					// same feature properties.
					for(int j=0;j<nbPoints;j++){

						JSONArray point = (JSONArray) multiPoints.get(j);
						double lng = (Double) point.get(0);
						double lat = (Double) point.get(1);

						ds.setCurrentPlacemark(new Placemark());
						ds.getCurrentPlacemark().setCoordinates(lng+","+lat);

						try{
							ds.getCurrentPlacemark().setMarkercolor(f.getProperties().getString("marker-color"));
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						try{
							ds.getCurrentPlacemark().setMarkersize(f.getProperties().getString("marker-size"));
						}catch(Exception e){
							GBLog.e(TAG,e.toString());
						}
						try{
							ds.getCurrentPlacemark().setMarkersymbol(f.getProperties().getString("marker-symbol"));
							iconsUrls.add(f.getProperties().getString("marker-symbol"));
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						try{
							ds.getCurrentPlacemark().setIsPoint(true);
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						ds.getCurrentPlacemark().setType("point");
						if(Utils.isStringValid(ds.getCurrentPlacemark().getMarkersymbol())){
							mMarkerWithIcons.setCurrentPlacemark(ds.getCurrentPlacemark());
							mMarkerWithIcons.addCurrentPlacemark();
						}else{
							ds.addCurrentPlacemark();
						}

					}

				} else if(f.getGeometry() instanceof LineString){

					//LineString

					double minLatitude = 160;
					// Sentinel bounds outside valid coordinate ranges; any point replaces all
					// four, so they stay unchanged only when the line has no points.
					double maxLatitude = -160;
					double minLongitude = 181;
					double maxLongitude = -181;
					JSONArray points = (JSONArray) f.getGeometry().toJSON().get("coordinates");
					ds.setCurrentPlacemark(new Placemark());
					String coordinates = "";
					int nbPoints = points.length();
					for(int h=0;h<nbPoints;h++){
						JSONArray point = (JSONArray) points.get(h);
						double lng = (Double) point.get(0);
						double lat = (Double) point.get(1);
						maxLatitude = Math.max(lat, maxLatitude);
						minLatitude = Math.min(lat, minLatitude);
						maxLongitude = Math.max(lng, maxLongitude);
						minLongitude = Math.min(lng, minLongitude);
						// Points are joined as "lng,lat " with a trailing space, so two points
						// give "1.0,2.0 3.0,4.0 ".
						coordinates += lng+","+lat+" ";
					}

					ds.getCurrentPlacemark().setCoordinates(coordinates);

					// the line is only added when its bounds were updated and main is set
					if(minLatitude != 160 && maxLatitude != -160 && minLongitude != 181 && maxLongitude != -181 && main){

						try{
							ds.getCurrentPlacemark().setStroke(f.getProperties().getString("stroke"));
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						try{
							ds.getCurrentPlacemark().setStrokewidth(f.getProperties().getString("stroke-width"));
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						try{
							ds.getCurrentPlacemark().setStrokeopacity(f.getProperties().getString("stroke-opacity"));
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						ds.getCurrentPlacemark().setType("line");
						ds.addCurrentPlacemark();

					}

				}else if(f.getGeometry() instanceof MultiLineString){

					//MultiLineString
					JSONArray lines = (JSONArray) f.getGeometry().toJSON().get("coordinates");
					int nbLines = lines.length();

					// Each line of a MultiLineString becomes a separate line placemark; unlike
					// LineString, this branch ignores main.
					for (int i = 0; i < nbLines; i++) {

						JSONArray points = (JSONArray) lines.get(i);
						ds.setCurrentPlacemark(new Placemark());
						String coordinates = "";
						int nbPoints = points.length();
						for(int h=0;h<nbPoints;h++){
							JSONArray point = (JSONArray) points.get(h);
							double lng = (Double) point.get(0);
							double lat = (Double) point.get(1);
							coordinates += lng+","+lat+" ";
						}

						try{
							ds.getCurrentPlacemark().setStroke(f.getProperties().getString("stroke"));
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						try{
							ds.getCurrentPlacemark().setStrokewidth(f.getProperties().getString("stroke-width"));
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						try{
							ds.getCurrentPlacemark().setStrokeopacity(f.getProperties().getString("stroke-opacity"));
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						ds.getCurrentPlacemark().setType("line");
						ds.getCurrentPlacemark().setCoordinates(coordinates);
						ds.addCurrentPlacemark();

					}

					/*****************************************************************************************************************************************************
					 * Loading all polygons 
					 ******************************************************************************************************************************************************/
				}else if(f.getGeometry() instanceof Polygon){


					//Polygon
					JSONArray rings = (JSONArray) f.getGeometry().toJSON().get("coordinates");

					int nbRings = rings.length();

					// Every ring, holes included, becomes its own filled polygon placemark with
					// the feature's stroke and fill.
					for(int m=0;m<nbRings;m++){

						JSONArray points = (JSONArray) rings.get(m);
						ds.setCurrentPlacemark(new Placemark());
						
						String coordinates = "";

						// outer ring (first) and holes keep or reverse their order depending on their winding
						boolean keepOrder = false;
						// The outer ring is kept when windingOrder is false and a hole when it is
						// true; any other ring is reversed, so outer rings all end up in one
						// orientation and holes in the other.
						if((m != 0 && windingOrder(points) || (m == 0 && !windingOrder(points)))){
							keepOrder = true;
						}

						int nbPoints = points.length();

						if(keepOrder){

							for(int h=0;h<nbPoints;h++){
								JSONArray point = (JSONArray) points.get(h);
								double lng = (Double) point.get(0);
								double lat = (Double) point.get(1);
								coordinates += lng+","+lat+" ";
							}

						}else{

							// Walks the points from last to first, reversing the ring's direction
							// in the output string.
							for(int h=(nbPoints-1);h>=0;h--){
								JSONArray point = (JSONArray) points.get(h);
								double lng = (Double) point.get(0);
								double lat = (Double) point.get(1);
								coordinates += lng+","+lat+" ";
							}

						}

						try{
							ds.getCurrentPlacemark().setStroke(f.getProperties().getString("stroke"));
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						try{
							ds.getCurrentPlacemark().setStrokewidth(f.getProperties().getString("stroke-width"));
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						try{
							ds.getCurrentPlacemark().setStrokeopacity(f.getProperties().getString("stroke-opacity"));
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						try{
							ds.getCurrentPlacemark().setFill(f.getProperties().getString("fill"));
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						try{
							ds.getCurrentPlacemark().setFillOpacity(f.getProperties().getString("fill-opacity"));
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						try{
							ds.getCurrentPlacemark().setIsFilled(true);
						}catch(Exception e){
							GBLog.e(TAG, e.toString());
						}
						ds.getCurrentPlacemark().setType("polygon");
						ds.getCurrentPlacemark().setCoordinates(coordinates);
						ds.addCurrentPlacemark();

					}

				}else if(f.getGeometry() instanceof MultiPolygon){

					//MultiPolygon
					JSONArray polygons = (JSONArray) f.getGeometry().toJSON().get("coordinates");

					int nbPolygons = polygons.length();


					// Same ring handling as Polygon, applied to each polygon in turn, with r
					// counting rings inside the current polygon.
					for(int i=0;i<nbPolygons;i++){

						JSONArray polygon = (JSONArray) polygons.get(i);

						int nbRings = polygon.length();

						for(int r=0;r<nbRings;r++){

							JSONArray ring = (JSONArray) polygon.get(r);
							ds.setCurrentPlacemark(new Placemark());
							String coordinates = "";

							// outer ring (first) and holes keep or reverse their order depending on their winding
							boolean keepOrder = false;
							// As for Polygon: only the first ring of each polygon is treated as
							// outer.
							if((r != 0 && windingOrder(ring) || (r == 0 && !windingOrder(ring)))){
								keepOrder = true;
							}

							int nbPoints = ring.length();

							if(keepOrder){

								for(int m=0;m<nbPoints;m++){

									JSONArray point = (JSONArray) ring.get(m);
									double lng = (Double) point.get(0);
									double lat = (Double) point.get(1);
									coordinates += lng+","+lat+" ";

								}

							}else{

								for(int m=(nbPoints-1);m>=0;m--){

									JSONArray point = (JSONArray) ring.get(m);
									double lng = (Double) point.get(0);
									double lat = (Double) point.get(1);
									coordinates += lng+","+lat+" ";

								}
							}

							try{
								ds.getCurrentPlacemark().setStroke(f.getProperties().getString("stroke"));
							}catch(Exception e){
								GBLog.e(TAG, e.toString());
							}
							try{
								ds.getCurrentPlacemark().setStrokewidth(f.getProperties().getString("stroke-width"));
							}catch(Exception e){
								GBLog.e(TAG, e.toString());
							}
							try{
								ds.getCurrentPlacemark().setStrokeopacity(f.getProperties().getString("stroke-opacity"));
							}catch(Exception e){
								GBLog.e(TAG, e.toString());
							}
							try{
								ds.getCurrentPlacemark().setFill(f.getProperties().getString("fill"));
							}catch(Exception e){
								GBLog.e(TAG, e.toString());
							}
							try{
								ds.getCurrentPlacemark().setFillOpacity(f.getProperties().getString("fill-opacity"));
							}catch(Exception e){
								GBLog.e(TAG, e.toString());
							}
							try{
								ds.getCurrentPlacemark().setIsFilled(true);
							}catch(Exception e){
								GBLog.e(TAG, e.toString());
							}
							ds.getCurrentPlacemark().setType("polygon");
							ds.getCurrentPlacemark().setCoordinates(coordinates);
							ds.addCurrentPlacemark();

						}
					}	
				}

			}

		}catch(Exception e){
			GBLog.e(TAG, e.toString());
		}

		return ds;
	}
	
	/**
	 * Returns true when the ring's signed area on the sphere is positive. For the ring
	 * (0,0),(1,0),(1,1),(0,1),(0,0), counterclockwise in longitude and latitude, the first edge
	 * adds about 0.0349, the third about -0.0355, the vertical edges 0, so the sum is negative and
	 * the result is false.
	 */
	private static boolean windingOrder(JSONArray points) throws JSONException{

		float area = 0;
		// Rings with fewer than three points keep area 0 and give false.
		if(points.length()>2){
			// Only consecutive pairs are summed with no wrap from last to first; GeoJSON rings
			// repeat the first position at the end, so the closing edge is still covered.
			for(int i=0;i<points.length()-1;i++){
				JSONArray p1 = (JSONArray) points.get(i);
				JSONArray p2 = (JSONArray) points.get(i+1);
				double x1 = (Double) p1.get(0);
				double x2 = (Double) p2.get(0);
				double y1 = (Double) p1.get(1);
				double y2 = (Double) p2.get(1);
				// Each edge contributes its longitude change in radians weighted by 2 plus the
				// sines of both latitudes; the result's sign gives the ring's direction.
				area += (2 + Math.sin(rad(y1)) + Math.sin(rad(y2)))*rad(x2-x1);
			}
		}

		return (area > 0);

	}

	/**
	 * Degrees to radians: 180 gives π.
	 */
	private static double rad(double angle){
		return Math.PI * angle / 180;
	}

	/********************************************************************************************************************************************************************
	 * 
	 * 
	 * Geometry paint methods 
	 * 
	 * 
	 *******************************************************************************************************************************************************************/


	/**
	 * Generates a PolylineOptions from a list of LatLng, a color, a width and an opacity. 
	 * @param pathPoints : the List of points of type LatLng to draw the polyline on the map
	 * @param pathColor : the color to use to ouline
	 * @param pathWidth : the width of the stroke
	 * @param pathOpacity : the opacity of the stroke
	 * @return one polyline
	 */
	public static PolylineOptions generatePolyline(List<LatLng> pathPoints, int pathColor, int pathWidth, float pathOpacity){

		PolylineOptions path = new PolylineOptions();
		int nbPoint = pathPoints.size();

		for(int i=0;i<nbPoint;i++){
			path.add(new LatLng(pathPoints.get(i).latitude, pathPoints.get(i).longitude));
		}

		// The stroke alpha becomes 255 times the opacity, truncated, so 0.5 gives 127 with red,
		// green and blue taken from pathColor.
		int newOpacityColor = Color.argb((int)(255 * pathOpacity), Color.red(pathColor), Color.green(pathColor), Color.blue(pathColor));

		// Passing -1 as opacity keeps pathColor with its own alpha.
		if(pathOpacity!=-1){
			path.color(newOpacityColor);
		}else{
			path.color(pathColor);
		}

		path.width(pathWidth);

		return path;
	}

	/**
	 * Generates a PolygonOptions from a list of LatLng, a color, an opacity, a filling color and an opacity. 
	 * @param polygonPoints : the List of points of type LatLng to draw the polygon on the map.
	 * @param pathColor : the color to use to draw the path
	 * @param pathOpacity : the oapcity of the path
	 * @param pathWidth : the width of the path
	 * @param fillingColor : the color to use for filling
	 * @param fillOpacity : the opacity of the filling
	 * @return one polygon
	 */
	public static PolygonOptions generatePolygon(List<LatLng> polygonPoints, int pathColor, float pathOpacity, int pathWidth, int fillingColor, float fillOpacity){

		PolygonOptions shape = new PolygonOptions();
		int nbPoint = polygonPoints.size();

		for(int i=0;i<nbPoint;i++){
			shape.add(new LatLng(polygonPoints.get(i).latitude, polygonPoints.get(i).longitude));
		}

		// Both colors get their opacity through UiUtils.addOpacity before being applied to the
		// options.
		pathColor = UiUtils.addOpacity(pathColor, pathOpacity);
		fillingColor = UiUtils.addOpacity(fillingColor, fillOpacity);

		shape.strokeColor(pathColor);
		shape.strokeWidth(pathWidth);
		shape.fillColor(fillingColor);

		return shape;
	}



	/**
	 * Builds one marker per point, all sharing the same title, description and icon; the icon is a
	 * default pin tinted by the color's hue unless URL names an image file.
	 */
	public static ArrayList<MarkerOptions> generateMarkers(List<LatLng> pointForMarker, int color, String URL, String title, String description, float density){

		ArrayList<MarkerOptions> markersList =  new ArrayList<MarkerOptions>();
		int nbPoint = pointForMarker.size();

		for(int i=0;i<nbPoint;i++){

			final MarkerOptions marker = new MarkerOptions();
			marker.position(new LatLng(pointForMarker.get(i).latitude, pointForMarker.get(i).longitude));
			marker.alpha(1f);
			marker.title(title);
			marker.snippet(description);
			
			float[] hsv = {0,0,0};
			// Only the hue is kept for the default pin, so pure blue (0,0,255) gives hue 240 and
			// saturation and brightness are ignored.
			Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
			marker.icon(BitmapDescriptorFactory.defaultMarker(hsv[0]));

			if(Utils.isStringValid(URL)){
				
				// BitmapFactory.decodeFile treats the string as a file path, so URL must point at
				// an already stored image.
				Bitmap iconBitmap = BitmapFactory.decodeFile(URL);
				marker.icon(BitmapDescriptorFactory.fromBitmap(createScaledPin(iconBitmap,density)));
				// Anchoring at the center places a custom icon's middle on the point instead of
				// its bottom edge.
				marker.anchor(0.5f, 0.5f);

			}

			markersList.add(marker);

		}

		return markersList;
	}


	/**
	 * Scales the icon to a square of 28 density-independent pixels: density 2.0 gives 56 by 56,
	 * and 1.5 gives 42 by 42 after truncation.
	 */
	public static Bitmap createScaledPin(Bitmap theIcon, float density) {

		int width = (int) (28 * density);
		int height = (int) (28 * density);


		return Bitmap.createScaledBitmap(theIcon, width, height, true);

	}

	/********************************************************************************************************************************************************************
	 * 
	 * 
	 * LoadGeojsonAsyncTask
	 * Async Task to download and parse the geojson outside the UI main thread.
	 * 
	 * 
	 *******************************************************************************************************************************************************************/
	public static class LoadGeojsonAsyncTask extends AsyncTask<Void, Void, ArrayList<NavigationDataSet>>{

		/**
		 * The spinner shown from onPreExecute until the first draw in onPostExecute.
		 */
		ProgressDialog mLoadingGeojsonDialog;
		/**
		 * A weak reference, so a pending task does not keep the activity alive.
		 */
		private WeakReference<Activity> mapActivity;
		private OnReadyToDrawListener mListener;
		private String mSectionId;

		/**
		 * Per task instance; it becomes true in onPostExecute only when no icon URLs were
		 * collected.
		 */
		boolean iconsDoawnloaded = false;

		/**
		 * drawOnMap is called first with the KML and GeoJSON sets, then again with a one-element
		 * list each time an icon image arrives, so implementations must handle both shapes.
		 */
		public interface OnReadyToDrawListener{

			public void drawOnMap(ArrayList<NavigationDataSet> geojson);

		}

		public LoadGeojsonAsyncTask(String sectionId, OnReadyToDrawListener listener, Activity activity){

			this.mapActivity = new WeakReference<Activity>(activity);
			this.mListener = listener;
			this.mSectionId = sectionId;

		}

		@Override
		protected void onPreExecute() {

			// The dialog is created only while the activity is still referenced.
			if(mapActivity.get()!=null){
				mLoadingGeojsonDialog = new ProgressDialog(mapActivity.get());
			}
			mLoadingGeojsonDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoadingGeojsonDialog.setIndeterminate(true);
			mLoadingGeojsonDialog.setCancelable(false);
			mLoadingGeojsonDialog.setMessage("Loading map...");
			mLoadingGeojsonDialog.show();

		}

		@Override
		protected ArrayList<NavigationDataSet> doInBackground(Void... params) {

			// Holds the KML set at index 0 and the GeoJSON set at index 1; a failure along the way
			// returns whatever was added before it.
			ArrayList<NavigationDataSet> result = new ArrayList<NavigationDataSet>();
			try{

				/**
				 * 
				 * Download kml content with data manager ! 
				 * 
				 */

				//Download kml
				String kml = DataManager.instance().getKml(Settings.getGbsettingsSectionsKmlUrl(mSectionId));

				// The KML parse runs first because it clears mMarkerWithIcons; running it after
				// the GeoJSON conversion would drop the GeoJSON icon placemarks.
				NavigationDataSet kmlDataSet = getNavigationDataSetFromKml(kml);

				result.add(kmlDataSet);

				//Download geoJson
				final FeatureCollection geoJsonData = DataManager.instance().getGeojson(Settings.getGbsettingsSectionGeojsonurl(mSectionId));

				// main is true here, so LineString features are added to the drawn set.
				NavigationDataSet geoJsonDataSet = getNavigationDataSetFromGeoJson(geoJsonData,true);

				result.add(geoJsonDataSet);

			}catch(Exception e){
				// Any download or parse failure is logged and the list built so far still reaches
				// onPostExecute.
				GBLog.e(TAG, e.getMessage(), e);
			}

			return result;

		}

		@Override
		protected void onPostExecute(ArrayList<NavigationDataSet> result) {

			// The listener draws the base data before the dialog is dismissed and before any icon
			// is requested.
			mListener.drawOnMap(result);

			mLoadingGeojsonDialog.dismiss();

			if(!iconsDoawnloaded ){

				// Counts URLs collected by every parse so far, not just this load, because
				// iconsUrls is never emptied in the shown code.
				int nbIconToDownload = iconsUrls.size();
				int nbMarker = mMarkerWithIcons.getPlacemarks().size();
				// One image request per icon placemark; placemarks sharing a URL each issue their
				// own request.
				for(int z = 0 ; z < nbMarker ; z++){
					Placemark pm = mMarkerWithIcons.getPlacemarks().get(z);
					String url = pm.getMarkersymbol();
					// The marker symbol is passed both as photo id and as URL, so the callback can
					// match placemarks by either value.
					DataManager.instance().getItemPhoto(url, url, new IDataManager.ImageListener() {
						
						@Override
						public void imageRetrieved(String photoId, String absoluteUrl) {
							// Each arriving image builds its own dataset of the placemarks that
							// use it, with the symbol replaced by the value returned as
							// absoluteUrl.
							ArrayList<NavigationDataSet> result = new ArrayList<NavigationDataSet>();
							NavigationDataSet ds = new NavigationDataSet();
							ArrayList<Placemark> pms = mMarkerWithIcons.getPlacemarks();
							int nbIconPoints = mMarkerWithIcons.getPlacemarks().size();
							for(int y = 0 ; y < nbIconPoints ; y++){
								// A placemark matches when its symbol equals either the requested
								// id or the resolved URL.
								if(pms.get(y).getMarkersymbol().equals(photoId) || pms.get(y).getMarkersymbol().equals(absoluteUrl)){
									ds.setCurrentPlacemark(pms.get(y));
									ds.getCurrentPlacemark().setMarkersymbol(absoluteUrl);
									ds.getCurrentPlacemark().setType("point");
									ds.addCurrentPlacemark();
									// Matched placemarks leave the shared icon set, and the loop
									// bound shrinks with the list so the index stays within range.
									pms.remove(y);
									nbIconPoints--;
								}
							}
							result.add(ds);
							// Each image produces its own drawOnMap call holding a single dataset.
							mListener.drawOnMap(result);

						}
					}, 40, 40);

				}

				// No icons were collected, so nothing remains to be fetched for this task.
				if(nbIconToDownload == 0){
					iconsDoawnloaded = true;

				}

			}else{
				iconsDoawnloaded = true;
			}

		}


	}

}
