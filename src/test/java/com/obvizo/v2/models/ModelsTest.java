/*
 * Checks the content models built from JSON: that they keep their fields through a Parcel, and
 * that their formatting methods build the expected display strings. setUp gives section s1 a
 * subtitle template, so formatSubtitle can be checked both with a section format and with each
 * model's own fallback. The remaining tests cover video durations and plural tags, map distances
 * in km and miles, pin colours, and event date wording. Expected strings are English weekday and
 * month names.
 */
package com.obvizo.v2.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	@Before
	public void setUp() throws Exception {
		// Section s1 gets a template with [TITLE] and [AUTHOR] tags. Any other section id has
		// none, so the models fall back to their own format.
		Settings.init(new JSONObject("{sections:{s1:{infosContentType:'[TITLE] by [AUTHOR]'}}}"));
	}

	static JSONObject json(String s) throws Exception {
		return new JSONObject(s);
	}

	/**
	 * Round-trips a model through a Parcel and its CREATOR, the path Android uses to pass it
	 * between components.
	 */
	static <T extends Parcelable> T parcel(T item, Parcelable.Creator<T> creator) {
		Parcel p = Parcel.obtain();
		item.writeToParcel(p, 0);
		// Writing leaves the position at the end; without the rewind, createFromParcel would read
		// from there and find nothing.
		p.setDataPosition(0);
		T copy = creator.createFromParcel(p);
		p.recycle();
		return copy;
	}

	@Test
	public void modelsSurviveAParcel() throws Exception {
		GBSound sound = parcel(new GBSound(json("{id:'7',title:'Song',author:'Ann',streamUrl:'http://s/7.mp3',content:'c',images:[{id:'i',url:'u'}]}")), GBSound.CREATOR);
		assertEquals("7", sound.getId());
		assertEquals("Song", sound.getTitle());
		assertEquals("http://s/7.mp3", sound.getStreamUrl());
		assertEquals(1, sound.getImages().size());

		// videoUrl and videoUrls.mp4 are separate fields, and both must survive the round trip.
		GBVideo video = parcel(new GBVideo(json("{id:'8',length:65,nbViews:3,videoUrl:'http://v/8',image:'http://i/8',videoUrls:{mp4:'http://v/8.mp4'}}")), GBVideo.CREATOR);
		assertEquals("8", video.getId());
		assertEquals(65, video.getLength());
		assertEquals("http://v/8.mp4", video.getVideoUrlMp4());
		assertEquals("http://v/8", video.getVideoUrl());
		assertEquals("http://i/8", video.getImage());

		GBMaps map = parcel(new GBMaps(json("{id:'9',address:'1 Main St',distance:'2.5',latitude:48.5,pinIconColor:'#ff0000'}")), GBMaps.CREATOR);
		// A distance string of "2.5" reads back formatted as kilometres.
		assertEquals("2.5km", map.getDistanceString());
		assertEquals("1 Main St", map.getAddress());
		assertEquals(48.5f, map.getLatitude(), 0);

		GBEvent event = parcel(new GBEvent(json("{id:'10',date:'2026-03-14T10:00:00',endDate:'2026-03-15T12:00:00',allDay:1,address:'Hall'}")), GBEvent.CREATOR);
		// allDay given as the number 1 reads as true.
		assertTrue(event.isAllDay());
		assertEquals("2026-03-15T12:00:00", event.getEndDate());
		assertEquals("Hall", event.getAddress());

		GBSoundCloud cloud = parcel(new GBSoundCloud(json("{id:'11',streamUrl:'http://sc/11'}")), GBSoundCloud.CREATOR);
		assertEquals("http://sc/11", cloud.getStreamUrl());

		GBPushSetting push = parcel(new GBPushSetting(json("{id:'p',is_active:true,section_id:'s1',sub_section_real_id:null}")), GBPushSetting.CREATOR);
		assertTrue(push.isActive());
		assertEquals("s1", push.getSectionId());
		// A JSON null for the subsection id reads back as null, not as the text "null".
		assertEquals(null, push.getSubSectionId());
	}

	@Test
	public void subtitlesUseTheSectionFormatThenTheLanguageDefault() throws Exception {
		String item = "{id:'1',title:'T',author:'A',date:'2026-03-14',nbViews:2,address:'Quay'}";
		// The same s1 template applies to all three model types.
		assertEquals("T by A", new GBSound(json(item)).formatSubtitle("s1"));
		assertEquals("T by A", new GBVideo(json(item)).formatSubtitle("s1"));
		assertEquals("T by A", new GBMaps(json(item)).formatSubtitle("s1"));

		// Without a template, each type has its own default. A sound joins the date and author
		// with " - ". A video puts the date and the view count on two lines. A map shows only its
		// address.
		assertEquals("Saturday 14 March 2026 - A", new GBSound(json(item)).formatSubtitle("other"));
		assertEquals("Saturday 14 March 2026\n2 views", new GBVideo(json(item)).formatSubtitle("other"));
		assertEquals("Quay", new GBMaps(json(item)).formatSubtitle("other"));
	}

	@Test
	public void videoDurationAndTags() throws Exception {
		// 125 s is 2 min 5 s, shown as mm:ss. 3661 s is 1 h 1 min 1 s; an hour or more adds an
		// hours field in front.
		assertEquals("02:05", new GBVideo(json("{length:125}")).getDuration());
		assertEquals("01:01:01", new GBVideo(json("{length:3661}")).getDuration());
		assertEquals("1 hour 1 min 1 sec", new GBVideo(json("{length:3661}")).getDetailDuration().trim());

		// A count of 1 takes the singular word; 0 and 5 take the plural.
		GBVideo one = new GBVideo(json("{nbViews:1,nbComments:1}"));
		assertEquals("1 view / 1 comment", one.replaceTagsInString("[VIEWS] / [COMMENTS]"));
		GBVideo many = new GBVideo(json("{nbViews:5,nbComments:0}"));
		assertEquals("5 views / 0 comments", many.replaceTagsInString("[VIEWS] / [COMMENTS]"));
		// Zero views gives an empty string rather than a "0 views" text.
		assertEquals("", new GBVideo(json("{nbViews:0}")).getVideoViewsCount());
	}

	@Test
	public void mapDistanceInMetersKilometersAndMiles() throws Exception {
		// Under 1 km the distance is shown in metres: 0.5 gives 500m. 12.34 keeps one decimal,
		// 12.3km. 150.7 gives 150km, with the fraction dropped rather than rounded up.
		assertEquals("500m", new GBMaps(json("{distance:'0.5'}")).getDistanceString());
		assertEquals("12.3km", new GBMaps(json("{distance:'12.34'}")).getDistanceString());
		assertEquals("150km", new GBMaps(json("{distance:'150.7'}")).getDistanceString());
		// A missing, null or empty distance gives an empty string.
		assertEquals("", new GBMaps(json("{}")).getDistanceString());
		assertEquals("", new GBMaps(json("{distance:null}")).getDistanceString());
		assertEquals("", new GBMaps(json("{distance:''}")).getDistanceString());

		// The miles preference is set only after the kilometre checks, since those need it off. 10
		// km gives 6.2 miles (10 × 0.621). 500 km is about 310.7 miles and is shown as 310, with
		// no decimal.
		PreferenceManager.getDefaultSharedPreferences(GBApplication.getAppContext()).edit().putBoolean(Utils.PREF_USE_MILES, true).commit();
		assertEquals("6.2 miles", new GBMaps(json("{distance:'10'}")).getDistanceString());
		assertEquals("310 miles", new GBMaps(json("{distance:'500'}")).getDistanceString());
	}

	@Test
	public void aPinColourThatIsNotAColourIsTransparent() throws Exception {
		// The fragments are pasted into the JSON text as they are, so the cases are an empty
		// string, a JSON null and a word that is not a colour.
		for (String colour : new String[] {"''", "null", "'bluish'"}) {
			assertEquals(Color.TRANSPARENT, new GBEvent(json("{pinIconColor:" + colour + "}")).getPinIconColor());
			assertEquals(Color.TRANSPARENT, new GBMaps(json("{pinIconColor:" + colour + "}")).getPinIconColor());
		}
		assertEquals(Color.RED, new GBEvent(json("{pinIconColor:'#ff0000'}")).getPinIconColor());
	}

	@Test
	public void eventDates() throws Exception {
		// Each case hits one branch of getDates. A timed start alone gets " at" and the time,
		// while allDay drops the time. An all-day span over days uses "From ... to ...". An end on
		// the same day adds "from" and "to" times after the date. A timed span over days gives
		// both dates with their times.
		assertEquals("Saturday 14 March 2026 at 10:00",
				new GBEvent(json("{date:'2026-03-14T10:00:00'}")).getDates());
		assertEquals("Saturday 14 March 2026",
				new GBEvent(json("{date:'2026-03-14T10:00:00',allDay:true}")).getDates());
		assertEquals("From Saturday 14 March 2026 to Monday 16 March 2026",
				new GBEvent(json("{date:'2026-03-14T10:00:00',endDate:'2026-03-16T10:00:00',allDay:true}")).getDates());
		assertEquals("Saturday 14 March 2026 from 10:00 to 12:30",
				new GBEvent(json("{date:'2026-03-14T10:00:00',endDate:'2026-03-14T12:30:00'}")).getDates());
		assertEquals("From Saturday 14 March 2026 at 10:00 to Sunday 15 March 2026 at 09:00",
				new GBEvent(json("{date:'2026-03-14T10:00:00',endDate:'2026-03-15T09:00:00'}")).getDates());
	}

	@Test
	public void eventSubtitleAndWhen() throws Exception {
		// The subtitle is the start time and the address joined by " - ". allDay drops the time,
		// and with neither part the result is empty.
		assertEquals("10:00 - Hall", new GBEvent(json("{date:'2026-03-14T10:00:00',address:'Hall'}")).getSubtitle());
		assertEquals("10:00", new GBEvent(json("{date:'2026-03-14T10:00:00'}")).getSubtitle());
		assertEquals("Hall", new GBEvent(json("{date:'2026-03-14T10:00:00',address:'Hall',allDay:1}")).getSubtitle());
		assertEquals("", new GBEvent(json("{date:'2026-03-14T10:00:00',allDay:1}")).getSubtitle());

		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		// The Today and Tomorrow cases are built from the current clock, with 86400000 ms being
		// one day later, so they hold on any day the test runs. A fixed past date gets its full
		// weekday form.
		long now = System.currentTimeMillis();
		assertEquals("Today", new GBEvent(json("{date:'" + iso.format(new Date(now)) + "'}")).getWhenString());
		assertEquals("Tomorrow", new GBEvent(json("{date:'" + iso.format(new Date(now + 86400000L)) + "'}")).getWhenString());
		assertEquals("Saturday 14 March 2026", new GBEvent(json("{date:'2026-03-14T10:00:00'}")).getWhenString());
		// Events order by date, so comparing the earlier event with the later one must give less
		// than zero.
		assertFalse(new GBEvent(json("{date:'2026-03-14'}")).compareTo(new GBEvent(json("{date:'2026-03-15'}"))) >= 0);
	}
}
