/*
 * Exercises the map conversion helpers under Robolectric against a local TestBackend. A KML string
 * and a GeoJSON string are turned into NavigationDataSet placemarks and styles, option builders
 * produce polylines, polygons and markers, and the loading task fetches both documents and their
 * icons from the backend. Placemarks that carry an icon never appear in the returned set. They go
 * to the static MapUtils.mMarkerWithIcons set instead, so the tests read that shared field right
 * after each parse. The TestBackend rule serves the settings and files the loading task reads, and
 * it supplies a folder for generated icons.
 */
package com.obvizo.v2.core.maps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cocoahero.android.geojson.FeatureCollection;
import com.cocoahero.android.geojson.GeoJSON;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obvizo.v2.TestBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

	/**
	 * Serves the settings and files each test registers, and owns the folder the marker test
	 * writes its icon into.
	 */
	@Rule
	public TestBackend backend = new TestBackend();

	/**
	 * Five placemarks: a point with ExtendedData, a line using the route style, an unstyled
	 * polygon, a MultiGeometry of two points, and a point using the pin icon style. The line's
	 * coordinates are separated by a space and by a newline.
	 */
	static final String KML = "<kml><Document><name>Doc</name>"
			+ "<Style id=\"route\"><LineStyle><color>7f0000ff</color><width>3</width></LineStyle><PolyStyle><color>ff00ff00</color></PolyStyle></Style>"
			+ "<Style id=\"pin\"><IconStyle><Icon><href>/icons/pin.png</href></Icon></IconStyle></Style>"
			+ "<Placemark><name>Town hall</name><ExtendedData><Data name=\"description\">Open daily</Data><Data name=\"marker-color\">#ff0000</Data></ExtendedData>"
			+ "<Point><coordinates>2.35,48.85,0</coordinates></Point></Placemark>"
			+ "<Placemark><styleUrl>#route</styleUrl><LineString><coordinates>2.0,48.0 2.1,48.1\n2.2,48.2</coordinates></LineString></Placemark>"
			+ "<Placemark><Polygon><outerBoundaryIs><LinearRing><coordinates>0,0 1,0 1,1 0,0</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>"
			+ "<Placemark><name>Two</name><MultiGeometry><Point><coordinates>1,1</coordinates></Point><Point><coordinates>2,2</coordinates></Point></MultiGeometry></Placemark>"
			+ "<Placemark><name>Iconic</name><styleUrl>#pin</styleUrl><Point><coordinates>5,5</coordinates></Point></Placemark>"
			+ "</Document></kml>";

	/**
	 * Seven features: Point, MultiPoint, LineString, MultiLineString, Polygon with a hole,
	 * MultiPolygon and an icon point. The multi geometries and the holed polygon expand to two
	 * placemarks each, so setting the icon point aside gives 1+2+1+2+2+2 = 10 placemarks.
	 */
	static final String GEOJSON = "{\"type\":\"FeatureCollection\",\"features\":["
			+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[2.5,48.5]},\"properties\":{\"marker-color\":\"#00ff00\",\"marker-size\":\"large\"}},"
			+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"MultiPoint\",\"coordinates\":[[1.5,1.5],[2.5,2.5]]},\"properties\":{}},"
			+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[0.5,0.5],[1.5,1.5]]},\"properties\":{\"stroke\":\"#0000ff\",\"stroke-width\":\"4\",\"stroke-opacity\":\"0.5\"}},"
			+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"MultiLineString\",\"coordinates\":[[[0.5,0.5],[1.5,1.5]],[[2.5,2.5],[3.5,3.5]]]},\"properties\":{\"stroke\":\"#0000ff\"}},"
			+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[0.5,0.5],[4.5,0.5],[4.5,4.5],[0.5,0.5]],[[1.5,1.5],[2.5,1.5],[2.5,2.5],[1.5,1.5]]]},"
			+ "\"properties\":{\"fill\":\"#ff0000\",\"fill-opacity\":\"0.3\"}},"
			+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"MultiPolygon\",\"coordinates\":[[[[0.5,0.5],[0.5,4.5],[4.5,4.5],[0.5,0.5]]],[[[5.5,5.5],[6.5,5.5],[6.5,6.5],[5.5,5.5]]]]},\"properties\":{}},"
			+ "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[9.5,9.5]},\"properties\":{\"marker-symbol\":\"/icons/star.png\"}}"
			+ "]}";

	/**
	 * Renders the points as space-separated longitude,latitude pairs, the order KML and GeoJSON
	 * write them, so expectations can be copied from the source text. Doubles print through
	 * Double.toString, so 1 comes out as 1.0.
	 */
	private static String points(Placemark placemark) {
		StringBuilder s = new StringBuilder();
		for (LatLng p : placemark.getmPointsList())
			s.append(p.longitude).append(',').append(p.latitude).append(' ');
		return s.toString().trim();
	}

	@Test
	public void kmlBecomesPlacemarksAndStyles() {
		NavigationDataSet ds = MapUtils.getNavigationDataSetFromKml(KML);

		NavigationDataSetStyle route = ds.getStyleMap().get("route");
		// KML colours are aabbggrr: 7f0000ff splits into alpha 7f, blue 00, green 00, red ff, and
		// comes back as #aarrggbb, #7fff0000. The poly colour ff00ff00 reads the same either way.
		assertEquals("#7fff0000", route.getLineStyle().getLineStyleColor());
		assertEquals("3", route.getLineStyle().getLineStyleWidth());
		assertEquals("#ff00ff00", route.getPolyStyle().getPolyStyleColor());
		assertEquals("/icons/pin.png", ds.getStyleMap().get("pin").getIconStyle().getIconStyleUrl());

		List<Placemark> placemarks = ds.getPlacemarks();
		// Five, not six: the MultiGeometry yields two placemarks sharing its name, and the Iconic
		// placemark is held apart in mMarkerWithIcons.
		assertEquals(5, placemarks.size());
		Placemark point = placemarks.get(0);
		assertEquals("Town hall", point.getTitle());
		assertEquals("Open daily", point.getDescription());
		// The ExtendedData entries fill the description and the marker colour.
		assertEquals("#ff0000", point.getMarkercolor());
		assertEquals("point", point.getType());
		// The altitude 0 in 2.35,48.85,0 is dropped.
		assertEquals("2.35,48.85", points(point));

		assertEquals("line", placemarks.get(1).getType());
		// The reference #route is stored without its leading #.
		assertEquals("route", placemarks.get(1).getStyleUrl());
		// The newline separates points just as the space does, giving three points.
		assertEquals("2.0,48.0 2.1,48.1 2.2,48.2", points(placemarks.get(1)));
		assertEquals("polygon", placemarks.get(2).getType());
		// A polygon with no style at all is still reported as filled.
		assertTrue(placemarks.get(2).isFilled());
		assertEquals("Two", placemarks.get(3).getTitle());
		assertEquals("1.0,1.0", points(placemarks.get(3)));
		assertEquals("Two", placemarks.get(4).getTitle());
		assertEquals("2.0,2.0", points(placemarks.get(4)));

		// Only the Iconic placemark went to the icon set, and its marker symbol is the href of the
		// pin style it references.
		assertEquals(1, MapUtils.mMarkerWithIcons.getPlacemarks().size());
		assertEquals("/icons/pin.png", MapUtils.mMarkerWithIcons.getPlacemarks().get(0).getMarkersymbol());

		// Unterminated KML produces an empty set instead of throwing.
		assertEquals(0, MapUtils.getNavigationDataSetFromKml("<kml><Placemark><name>broken").getPlacemarks().size());
	}

	@Test
	public void geojsonBecomesPlacemarks() throws Exception {
		// Indices follow feature order, with multi geometries expanded in place: 0 point, 1–2
		// multipoint, 3 line, 4–5 multiline, 6–7 outer ring and hole, 8–9 multipolygon.
		List<Placemark> p = MapUtils.getNavigationDataSetFromGeoJson((FeatureCollection) GeoJSON.parse(GEOJSON), true).getPlacemarks();
		assertEquals(10, p.size());
		assertEquals("#00ff00", p.get(0).getMarkercolor());
		assertEquals("large", p.get(0).getMarkersize());
		assertEquals("2.5,48.5", points(p.get(0)));
		// Index 2 is the second point of the MultiPoint.
		assertEquals("2.5,2.5", points(p.get(2)));
		assertEquals("line", p.get(3).getType());
		// The stroke, stroke-width and stroke-opacity values stay as the strings given in the
		// properties.
		assertEquals("#0000ff", p.get(3).getStroke());
		assertEquals("4", p.get(3).getStrokewidth());
		assertEquals("0.5", p.get(3).getStrokeopacity());
		// Index 5 is the second line of the MultiLineString, and its second point is 3.5,3.5.
		assertEquals("3.5,3.5", points(p.get(5)).split(" ")[1]);
		// counter-clockwise outer ring kept, counter-clockwise hole reversed
		assertEquals("0.5,0.5 4.5,0.5 4.5,4.5 0.5,0.5", points(p.get(6)));
		assertEquals("1.5,1.5 2.5,2.5 2.5,1.5 1.5,1.5", points(p.get(7)));
		// Both ring placemarks come from one feature, so the fill is read from the outer ring and
		// the fill opacity from the hole.
		assertEquals("#ff0000", p.get(6).getFill());
		assertEquals("0.3", p.get(7).getFillOpacity());
		// clockwise outer ring reversed
		assertEquals("0.5,0.5 4.5,4.5 0.5,4.5 0.5,0.5", points(p.get(8)));
		// Index 9 is the last entry, the second polygon of the MultiPolygon. The star point is not
		// in the list.
		assertEquals("polygon", p.get(9).getType());
		// The star point is what the shared icon set holds as its current placemark after this
		// parse.
		assertEquals("/icons/star.png", MapUtils.mMarkerWithIcons.getCurrentPlacemark().getMarkersymbol());
	}

	@Test
	public void shapesAndMarkers() throws Exception {
		List<LatLng> line = Arrays.asList(new LatLng(1, 2), new LatLng(3, 4));
		// An opacity of 0.5 sets the alpha to 127 (0.5 × 255 = 127.5, truncated) and keeps the red
		// channels.
		PolylineOptions faded = MapUtils.generatePolyline(line, Color.RED, 5, 0.5f);
		assertEquals(Color.argb(127, 255, 0, 0), faded.getColor());
		assertEquals(2, faded.getPoints().size());
		assertEquals(5f, faded.getWidth(), 0);
		// A negative opacity leaves the colour exactly as given.
		assertEquals(Color.RED, MapUtils.generatePolyline(line, Color.RED, 5, -1).getColor());

		// The stroke colour is kept, while the fill gets alpha 0.2 × 255 = 51 over green.
		PolygonOptions polygon = MapUtils.generatePolygon(line, Color.BLUE, 1f, 2, Color.GREEN, 0.2f);
		assertEquals(Color.BLUE, polygon.getStrokeColor());
		assertEquals(Color.argb(51, 0, 255, 0), polygon.getFillColor());

		// A null icon path gives default markers, one per point, tinted to the hue of the colour:
		// blue is 240 degrees.
		ArrayList<MarkerOptions> markers = MapUtils.generateMarkers(line, Color.BLUE, null, "T", "D", 2f);
		assertEquals(2, markers.size());
		assertEquals("T", markers.get(0).getTitle());
		assertEquals(240f, markers.get(0).getIcon().getHue(), 0.5f);

		// Writes a real 10 by 10 PNG into the backend folder for the icon path variant.
		File icon = new File(backend.folder, "icon.png");
		FileOutputStream out = new FileOutputStream(icon);
		Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		MarkerOptions withIcon = MapUtils.generateMarkers(line, Color.BLUE, icon.getPath(), "T", "D", 2f).get(0);
		// The icon is loaded from the file and rescaled, the 10-pixel image coming back 56 pixels
		// wide, anchored halfway down.
		assertEquals(56, withIcon.getIcon().getBitmap().getWidth());
		assertEquals(0.5f, withIcon.getAnchorV(), 0);
	}

	@Test
	public void theLoadingTaskDrawsBothDocumentsThenTheIcons() throws Exception {
		// One maps_distant section pointing at a KML url and a GeoJSON url, both served below
		// along with the pin icon the KML style references.
		backend.settings("{sections:{map:{type:'maps_distant',kml:{url:'/map.kml'},geojsonUrl:'/map.geojson'}}}");
		backend.file("map.kml", KML);
		backend.file("map.geojson", GEOJSON);
		// The icon body is not a valid image; only its download to a local file is checked.
		backend.file("icons/pin.png", "PIN");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<ArrayList<NavigationDataSet>> drawn = new ArrayList<ArrayList<NavigationDataSet>>();

		// Each callback call is recorded, and the wait ends after the second.
		new MapUtils.LoadGeojsonAsyncTask("map", drawn::add, activity).execute();
		TestBackend.await(() -> drawn.size() == 2);

		// The first call carries both documents, KML first and GeoJSON second, with the same
		// counts as the parse tests.
		assertEquals(2, drawn.get(0).size());
		assertEquals(5, drawn.get(0).get(0).getPlacemarks().size());
		assertEquals(10, drawn.get(0).get(1).getPlacemarks().size());
		// The second call carries the icon set, whose marker symbol now names a downloaded local
		// file rather than the /icons/pin.png path.
		Placemark iconic = drawn.get(1).get(0).getPlacemarks().get(0);
		assertEquals("Iconic", iconic.getTitle());
		assertTrue(new File(iconic.getMarkersymbol()).isFile());
	}
}
