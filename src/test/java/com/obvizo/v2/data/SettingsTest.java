/*
 * Checks Settings, which answers typed values from a JSON tree. The first test reads the settings
 * the application ships with. The second feeds Settings.init a small tree and checks that each
 * getter returns the value at its path, or a fallback when the path or section is absent. Settings
 * is static, so init replaces what every later getter in the process reads.
 */
package com.obvizo.v2.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import com.obvizo.v2.GBApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The xhdpi qualifier gives a display density of 2, and the margin check below depends on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class SettingsTest {

	@Test
	public void theApplicationLoadsTheShippedSettings() {
		assertEquals(GBApplication.getAppBaseUrl(), Settings.getBaseUrl());
		assertEquals("http", Settings.getBaseUrl().substring(0, 4));
		assertEquals("RaaS", GBApplication.getAppName());
	}

	@Test
	public void gettersReadTheirPathOrTheirDefault() throws Exception {
		// Only section "a" exists. "b" is named as a root target but has no entry under sections,
		// so its getters must fall back.
		Settings.init(new JSONObject("{root:{type:'little_swipe',targets:['a','b']},sections:{a:{type:'twitter',titleFont:{color:'#80ff0000',size:20},"
				+ "margin:{left:10},cornerRadius:4,subsections:{enabled:true,items:[{title:'One'},{title:'Two'}]},categories:{template:'expandable'}}}}"));
		assertEquals(SettingsConstants.RootType.LITTLE_SWIPE, Settings.getGbsettingsRootType());
		assertArrayEquals(new String[] {"a", "b"}, Settings.getGbsettingsRootTargets());
		assertEquals(SettingsConstants.ModuleType.TWITTER, Settings.getGbsettingsSectionsType("a"));
		// The colour string puts alpha first: 0x80, then red 0xff, green 0 and blue 0.
		assertEquals(Color.argb(0x80, 0xff, 0, 0), Settings.getGbsettingsSectionsTitlefontColor("a"));
		assertEquals(20, Settings.getGbsettingsSectionsTitlefontSize("a"));
		assertEquals(10, Settings.getGbsettingsSectionsMarginLeft("a", false));
		// The true flag is expected to give 20 against 10 for false, which is double at this
		// density.
		assertEquals(20, Settings.getGbsettingsSectionsMarginLeft("a", true));
		assertEquals(4f, Settings.getGbsettingsSectionsCornerRadius("a"), 0);
		assertEquals(2, Settings.getGbsettingsSectionsSubsectionsCount("a"));
		assertEquals("Two", Settings.getGbsettingsSectionsSubsectionsTitle("a", 1));
		assertEquals(SettingsConstants.CategoryTemplate.EXPANDABLE, Settings.getGbsettingsSectionsCategoriesTemplate("a"));

		// A missing section reads as black, a corner radius of -1, an empty target array and the
		// UNKNOWN type.
		assertEquals(Color.BLACK, Settings.getGbsettingsSectionsTitlefontColor("b"));
		assertEquals(-1f, Settings.getGbsettingsSectionsCornerRadius("b"), 0);
		assertEquals(0, Settings.getGbsettingsSectionsTargets("b").length);
		assertEquals(SettingsConstants.ModuleType.UNKNOWN, Settings.getGbsettingsSectionsType("b"));
		// Index 5 lies past the two subsection items, so its title is null; a null section id also
		// reads as null.
		assertNull(Settings.getGbsettingsSectionsSubsectionsTitle("a", 5));
		assertNull(Settings.getGbsettingsSectionsService(null));
	}
}
