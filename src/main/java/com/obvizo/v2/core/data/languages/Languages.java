/*
 * Gives named getters for the app's string resources, each read through the application context,
 * so callers need no Context. Pattern strings are returned as stored, and callers fill in their
 * tokens. Every getter depends on GBApplication.onCreate having stored the context first.
 */
package com.obvizo.v2.core.data.languages;

import com.obvizo.raas.R;
import com.obvizo.v2.GBApplication;

/**
 * The app's texts (res/values/strings.xml); patterns keep the tokens that their callers replace
 */
public class Languages {

	/**
	 * All getters go through here, so the text follows the device locale as resolved by Android's
	 * resources.
	 */
	private static String get(int resId) {
		return GBApplication.getAppContext().getString(resId);
	}

	/**
	 * The relative-day words for today and tomorrow.
	 */
	public static String getAgoToday() { return get(R.string.ago_today); }

	public static String getAgoTomorrow() { return get(R.string.ago_tomorrow); }

	public static String getCouponValidDate() { return get(R.string.coupon_valid_date); }

	/**
	 * Hour, minute and second texts come as singular and plural pairs, and the caller chooses
	 * between them by count.
	 */
	public static String getDateHour() { return get(R.string.date_hour); }

	public static String getDateHours() { return get(R.string.date_hours); }

	public static String getDateMin() { return get(R.string.date_min); }

	public static String getDateMins() { return get(R.string.date_mins); }

	public static String getDateSec() { return get(R.string.date_sec); }

	public static String getDateSecs() { return get(R.string.date_secs); }

	/**
	 * Event date layouts: without hour, start only, same day, and start and end on different days.
	 * The caller picks the one that fits the event and then replaces its date tokens.
	 */
	public static String getEventPeriodesPatternWithoutHour() { return get(R.string.event_periodes_pattern_without_hour); }

	public static String getEventStartDateAndTimePattern() { return get(R.string.event_start_date_and_time_pattern); }

	public static String getEventStartDatePattern() { return get(R.string.event_start_date_pattern); }

	public static String getEventStartsEndsDifferentDaysPattern() { return get(R.string.event_starts_ends_different_days_pattern); }

	public static String getEventStartsEndsSameDayPattern() { return get(R.string.event_starts_ends_same_day_pattern); }

	/**
	 * Event subtitle pattern, with a second variant used when only an address is available.
	 */
	public static String getEventSubtitlePattern() { return get(R.string.event_subtitle_pattern); }

	public static String getEventSubtitlePatternAdressOnly() { return get(R.string.event_subtitle_pattern_adress_only); }

	public static String getMyAccount() { return get(R.string.my_account); }

	public static String getNoPunchCardAvailable() { return get(R.string.no_punch_card_available); }

	/**
	 * QR scanner messages, including the cases of a code not found, an invalid code, no camera,
	 * and a refused camera permission.
	 */
	public static String getNoQrCodeFound() { return get(R.string.no_qr_code_found); }

	public static String getOffersAvailable() { return get(R.string.offers_available); }

	public static String getQRCodeIsInvalid() { return get(R.string.qr_code_is_invalid); }

	public static String getQRCodeNoCamera() { return get(R.string.qr_code_no_camera); }

	public static String getQRCodeNoCameraAuthorization() { return get(R.string.qr_code_no_camera_authorization); }

	public static String getQRCodeScan() { return get(R.string.qr_code_scan); }

	/**
	 * Coupon and offer date patterns for the validity period and the redemption date.
	 */
	public static String getRedeemedOnDate() { return get(R.string.redeemed_on_date); }

	public static String getSoundSubtitle() { return get(R.string.sound_subtitle); }

	public static String getValidFromDate() { return get(R.string.valid_from_date); }

	public static String getValidFromToDate() { return get(R.string.valid_from_to_date); }

	public static String getVideoSubtitle() { return get(R.string.video_subtitle); }

	/**
	 * View and comment counts, again split into singular and plural forms.
	 */
	public static String getVideoViewCount() { return get(R.string.video_view_count); }

	public static String getVideoViewsCount() { return get(R.string.video_views_count); }

	public static String getXComment() { return get(R.string.x_comment); }

	public static String getXComments() { return get(R.string.x_comments); }
}
