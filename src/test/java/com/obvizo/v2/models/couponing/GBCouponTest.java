/*
 * Checks the coupon model built from JSON: which fields make it valid, how many uses are left
 * under the global and per-user limits, and whether it may be used or may show redeem by its
 * validity dates. Its info and share texts are checked too. The share URL test calls Settings.init
 * twice, since the URL's base is read from the static Settings.
 */
package com.obvizo.v2.models.couponing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvizo.v2.data.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GBCouponTest {

	private static GBCoupon coupon(String fields) throws Exception {
		// Extra fields must start with a comma, since they are pasted in after state. A repeated
		// key such as nb_uses is expected to take the later value.
		return new GBCoupon(new JSONObject("{id:'42',title:'T',description:'D',nb_uses:0,author_id:1,state:1" + fields + "}"));
	}

	@Test
	public void generatedOnlyWithItsRequiredFields() throws Exception {
		assertTrue(coupon("").isCorrectlyGenerated());
		// Without a title, without an id, or with a null object, the coupon counts as not
		// generated.
		assertFalse(new GBCoupon(new JSONObject("{id:'42',description:'D',nb_uses:0,author_id:1,state:1}")).isCorrectlyGenerated());
		assertFalse(new GBCoupon(new JSONObject("{title:'T',description:'D',nb_uses:0,author_id:1,state:1}")).isCorrectlyGenerated());
		assertFalse(new GBCoupon(null).isCorrectlyGenerated());
	}

	@Test
	public void offersAvailableWithGlobalAndUserLimits() throws Exception {
		assertTrue(coupon("").haveOffersAvailable());
		// A global limit of 10 with 10 uses leaves no offer.
		assertFalse(coupon(",max_uses_global:10,nb_uses:10").haveOffersAvailable());
		assertEquals(4, coupon(",max_uses_global:10,nb_uses:6").getNumberOfUsesAvailable());
		assertEquals(1, coupon(",max_uses_by_user:2,customer_nb_uses:1").getNumberOfUsesAvailable());
		// With both limits, the global one leaves 10−3 = 7 and the per-user one 2−1 = 1; the
		// smaller, 1, is expected. On the next line the global 10−8 = 2 beats the per-user 5−0 =
		// 5.
		assertEquals(1, coupon(",max_uses_global:10,nb_uses:3,max_uses_by_user:2,customer_nb_uses:1").getNumberOfUsesAvailable());
		assertEquals(2, coupon(",max_uses_global:10,nb_uses:8,max_uses_by_user:5,customer_nb_uses:0").getNumberOfUsesAvailable());
		// Uses past the per-user limit (3 of 1) leave no offer.
		assertFalse(coupon(",max_uses_by_user:1,customer_nb_uses:3").haveOffersAvailable());
	}

	@Test
	public void validToUseAndToDisplayRedeemByDates() throws Exception {
		assertTrue(coupon("").isValidDisplayredeem());
		assertFalse(coupon(",validity_start:'2020-01-01',validity_end:'2020-02-01'").isValidToUse());
		// A range wholly in the future is valid to use but not yet to show redeem. A start already
		// passed with a later end is valid for both.
		GBCoupon future = coupon(",validity_start:'2099-01-01',validity_end:'2099-02-01'");
		assertTrue(future.isValidToUse());
		assertFalse(future.isValidDisplayredeem());
		assertTrue(coupon(",validity_start:'2020-01-01T08:00:00',validity_end:'2099-02-01'").isValidDisplayredeem());
		// A used-up global limit makes the coupon invalid to use, even with no dates.
		assertFalse(coupon(",max_uses_global:1,nb_uses:1").isValidToUse());
	}

	@Test
	public void infosTextReplacesItsTokens() throws Exception {
		GBCoupon dated = coupon(",validity_start:'2026-03-01',validity_end:'2099-12-31',max_uses_global:5");
		// A null template with both dates gives the default sentence, with dates written
		// day/month/year.
		assertEquals("Valid from 01/03/2026 to 31/12/2099", dated.getInfosText(null, false));
		assertEquals("5 in all, 5 left", coupon(",max_uses_global:5").getInfosText("[NUM_OFFERS_TOTAL] in all, [NUM_OFFERS] left", false));
		// A token whose value is missing becomes empty.
		assertEquals("", coupon("").getInfosText("[DATE_START]", false));
		// With the flag true and only a start date, the expected text is the start-only sentence,
		// not the [DATE_END] template.
		assertEquals("Valid from 01/03/2026", coupon(",validity_start:'2026-03-01'").getInfosText("[DATE_END]", true));
		assertEquals("Redeemed on 02/03/2026", coupon(",last_redeem_date:'2026-03-02T10:00:00'").getInfosRedeemedOnText());
	}

	@Test
	public void shareUrlFromTheMobileUrlOrTheBaseUrl() throws Exception {
		Settings.init(new JSONObject("{baseUrl:'http://base.example',mobileUrl:'http://m.example'}"));
		// mobileUrl is preferred over baseUrl. The share link appends a fragment naming the
		// section and the coupon id.
		assertEquals("http://m.example/#!section=coupons&coupon=42", coupon("").getCouponShareUrl("coupons"));
		Settings.init(new JSONObject("{baseUrl:'http://base.example'}"));
		assertEquals("http://base.example/#!section=coupons&coupon=42", coupon("").getCouponShareUrl("coupons"));
	}
}
