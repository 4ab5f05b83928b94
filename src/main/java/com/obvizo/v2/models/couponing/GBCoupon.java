/*
 * Builds a coupon model from a JSON object, reading display fields, usage limits and validity
 * dates, and marks it correctly generated only when the base class accepted the JSON and the
 * required fields are present. Usage checks combine the global and per-user limits with the
 * validity window to decide whether the coupon can be used now or its redeem action shown. Text
 * helpers fill placeholders in localized templates with formatted dates and counts. The share URL
 * and the info text are each computed once and cached in fields, so later calls return the first
 * result whatever argument they pass.
 */
package com.obvizo.v2.models.couponing;

import android.location.Location;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBLocation;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GBCoupon extends GBBaseCoupon {

	private String title;
	private String description;
	private String subtitle;
	private String shopName;
	private String address;
	private GBLocation location;
	private String thumbnail;
	private String photo;
	private String redeemButton;
	private String redeemButtonLabel;
	private String validity_start;
	private String validity_end;
	private Integer maxUsesGlobal;
	private Integer maxUsesByUser;
	private Integer nbUses;
	private Integer customerNbUses;

	private Integer authorId;
	private Integer state;

	private String effectBackgroundImage;
	private String backgroundImagePortrait;
	private String backgroundImageLandscape;

	private ValidationProcessModeType validationProcessModeType;
	private String promoCodeLabel;

	private Date lastRedeemDate;

	/**
	 * Stays -1 when the JSON has no "distance" value.
	 */
	private int distanceMeters = -1;

	private GBLocation userLocation;

	private Date validityStartDate;
	private Date validityEndDate;

	/**
	 * Stays null unless the JSON "images" object has at least one key; otherwise it maps each
	 * image key to its string value.
	 */
	private Map<String, String> images;

	/**
	 * Cache filled by the first getCouponShareUrl call.
	 */
	private String sharedUrl;
	/**
	 * Cache filled by getDefaultInfosText and possibly overwritten by getInfosText; once non-null
	 * it is never rebuilt.
	 */
	private String infosText;

	private List<String> listCategories;

	private String sortRequested;

	public GBCoupon(JSONObject joCoupon) {
		super(joCoupon);

		// Parsing runs only when the base constructor already judged the JSON correctly generated;
		// otherwise every field keeps its default and the coupon is marked invalid.
		if (joCoupon != null && isCorrectlyGenerated()) {

			title = joCoupon.optString("title", null);
			description = joCoupon.optString("description", null);
			subtitle = joCoupon.optString("subtitle", null);
			shopName = joCoupon.optString("shop_name", null);
			address = joCoupon.optString("address", null);
			location = new GBLocation(joCoupon.optJSONObject("location"));
			thumbnail = joCoupon.optString("thumbnail", null);
			photo = joCoupon.optString("photo", null);

			redeemButton = joCoupon.optString("redeem_button", null);
			redeemButtonLabel = joCoupon.optString("redeem_button_label", null);

			validity_start = joCoupon.optString("validity_start", null);
			validity_end = joCoupon.optString("validity_end", null);

			// Missing counters become -1, and the limit checks treat any value not above zero as
			// "no limit". customerNbUses defaults to 0 instead, so subtracting it from a per-user
			// maximum stays meaningful.
			maxUsesGlobal = joCoupon.optInt("max_uses_global", -1);
			maxUsesByUser = joCoupon.optInt("max_uses_by_user", -1);
			nbUses = joCoupon.optInt("nb_uses", -1);
			customerNbUses = joCoupon.optInt("customer_nb_uses", 0);
			authorId = joCoupon.optInt("author_id", -1);
			state = joCoupon.optInt("state", -1);

			effectBackgroundImage = joCoupon.optString("effectBackgroundImage", null);
			backgroundImagePortrait = joCoupon.optString("backgroundImagePortrait", null);
			backgroundImageLandscape = joCoupon.optString("backgroundImageLandscape", null);

			String typeCoupon = joCoupon.optString("validation_processmode",null);
			// A missing or unrecognized mode string yields UNKNOWN rather than null.
			validationProcessModeType = ValidationProcessModeType.getTypeByValue(typeCoupon);
			promoCodeLabel = joCoupon.optString("promo_code_label", null);

			distanceMeters = joCoupon.optInt("distance", -1);

			String lastRedeemDateString = joCoupon.optString("last_redeem_date");
			if (lastRedeemDateString != null) {
				lastRedeemDate = Utils.parseDate(lastRedeemDateString, CommonConstants.FORMATERS);
			}
			// The dates stay null when the raw strings are not valid; the validity checks read a
			// null date as no bound on that side.
			if(Utils.isStringValid(validity_start)) {
				validityStartDate = Utils.parseDate(validity_start, CommonConstants.FORMATERS);
			}

			if(Utils.isStringValid(validity_end)) {
				validityEndDate = Utils.parseDate(validity_end, CommonConstants.FORMATERS);
			}

			JSONObject joDictListImages = joCoupon.optJSONObject("images");
			if (joDictListImages != null && joDictListImages.names() != null && joDictListImages.names().length() > 0){
				images = new HashMap<String, String>();
				for (int i = 0 ; i < joDictListImages.names().length(); i++){
					String imageKey = joDictListImages.names().optString(i);
					images.put(imageKey, joDictListImages.optString(imageKey));
				}
			}

			// Requires title and description plus nbUses, authorId and state at zero or above,
			// since those three default to -1 when absent from the JSON.
			boolean isCorrectlyGenerated = Utils.isStringNonNull(title)
					&& Utils.isStringNonNull(description)
					&& nbUses > -1
					&& authorId > -1
					&& state > -1;

			setCorrectlyGenerated(isCorrectlyGenerated);

		} else {
			setCorrectlyGenerated(false);
		}
	}

	/**
	 * Produces mobile-or-base URL + "/#!section=" + module + "&coupon=" + id. The module only
	 * affects the first call; afterwards the cached URL is returned even for a different module.
	 */
	public String getCouponShareUrl(String module) {

		if (sharedUrl == null) {

			StringBuilder sharedUrlBuilder = new StringBuilder();

			// Falls back to the application base URL when no valid mobile URL is configured.
			String url = Settings.getMobileUrl();
			if (!Utils.isStringValid(url)) {
				url = GBApplication.getAppBaseUrl();
			}
			
			sharedUrlBuilder.append(url);
			sharedUrlBuilder.append("/#!section=").append(module);
			sharedUrlBuilder.append("&coupon=").append(String.valueOf(getId()));

			sharedUrl = sharedUrlBuilder.toString();
		}

		return sharedUrl;
	}

	public boolean isValidToDisplay() {
		return isCorrectlyGenerated();
	}

	/**
	 * Requires available offers, and when both dates exist, that now is not after the end date.
	 * The start date is not checked here, and if only one of the two dates is set no date check
	 * happens at all.
	 */
	public boolean isValidToUse() {
		boolean isValid = false;
		
		if (haveOffersAvailable()) {
			if (getValidityStartDate() != null && getValidityEndDate() != null) {
				Date currentDate = Calendar.getInstance().getTime();
				if (!currentDate.after(getValidityEndDate())) {
					isValid = true;
				}
			} else {
				isValid = true;
			}
		}
		
		return isValid;
	}

	/**
	 * Adds the start bound on top of isValidToUse; a current time exactly equal to the start date
	 * passes because of the !before test.
	 */
	public boolean isValidDisplayredeem(){
		boolean isValid = false;

		if (isValidToUse())
		{
			if(getValidityStartDate() != null)
			{
				Date currentDate = Calendar.getInstance().getTime();
				if (!currentDate.before(getValidityStartDate())) {
					isValid = true;
				}
			}
			else
			{
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * Only a strictly positive maximum counts as a limit, so both the -1 default and 0 mean
	 * unlimited.
	 */
	public boolean isGlobalUsesLimit() {
		
		if (getMaxUsesGlobal() > 0) {
			return true;
		}
		
		return false;
	}

	public boolean isUserUsesLimit() {
		
		if (getMaxUsesByUser() > 0) {
			return true;
		}
		
		return false;
	}
	
	public boolean isOffersLimit() {
		
		if (isGlobalUsesLimit() || isUserUsesLimit()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * True whenever neither limit applies, even though getNumberOfUsesAvailable then returns 0.
	 */
	public boolean haveOffersAvailable() {
		
		if (!isOffersLimit() || getNumberOfUsesAvailable() > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Takes each remainder clamped at 0 and returns the smaller when both limits apply. Example:
	 * global max 100 with 97 uses gives 3, per-user max 5 with 4 customer uses gives 1, result 1.
	 * With no per-user limit the global remainder is returned directly, e.g. max -1 and 10 uses
	 * gives 0.
	 */
	public int getNumberOfUsesAvailable() {
		
		int nbUsesGlobal = getMaxUsesGlobal() - getNbUses();
		
		if (nbUsesGlobal < 0) {
			nbUsesGlobal = 0;
		}
		
		if (!isUserUsesLimit()) {
			return nbUsesGlobal;
		}
		
		int nbUsesUser = getMaxUsesByUser() - getCustomerNbUses();
		
		if (nbUsesUser < 0) {
			nbUsesUser = 0;
		}
		
		if (!isGlobalUsesLimit()) {
			return nbUsesUser;
		}
		
		if (nbUsesGlobal < nbUsesUser) {
			return nbUsesGlobal;
		}
		
		return nbUsesUser;
	}

	/**
	 * Substitutes dates and counts into the given template, or the localized valid-date template
	 * when it is null. Only date or total-offer substitutions set hasTextDetails; without any of
	 * them the result is the empty string. The result is cached, so the argument is ignored once
	 * infosText is set.
	 */
	private String getDefaultInfosText(String couponInfosText) {

		if (infosText == null) {

			infosText = couponInfosText;

			if (infosText == null) {
				infosText = Languages.getCouponValidDate();
			}

			boolean hasTextDetails = false;

			if (infosText != null) {

				if (infosText.contains("[DATE_START]")) {
					if (getValidityStartDate() != null) {
						String dateStart = CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT2.getDateFormat().format(getValidityStartDate());
						infosText = infosText.replace("[DATE_START]", dateStart);
						hasTextDetails = true;
					} else {
						infosText = infosText.replace("[DATE_START]", "");
					}
				}

				if (infosText.contains("[DATE_END]")) {
					if (getValidityEndDate() != null) {
						String dateEnd = CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT2.getDateFormat().format(getValidityEndDate());
						infosText = infosText.replace("[DATE_END]", dateEnd);
						hasTextDetails = true;
					} else {
						infosText = infosText.replace("[DATE_END]", "");
					}
				}

				// Inserts the global maximum, not the remaining count.
				if (infosText.contains("[NUM_OFFERS_TOTAL]")) {
					if (getMaxUsesGlobal() > 0) {
						infosText = infosText.replace("[NUM_OFFERS_TOTAL]",
								String.valueOf(getMaxUsesGlobal()));
						hasTextDetails = true;
					} else {
						infosText = infosText.replace("[NUM_OFFERS_TOTAL]", "");
					}
				}

				// This substitution leaves hasTextDetails unchanged, so a template containing only
				// [NUM_OFFERS] still ends up as "".
				if (infosText.contains("[NUM_OFFERS]")) {
					if (getNumberOfUsesAvailable() > 0) {
						infosText = infosText.replace("[NUM_OFFERS]",
								String.valueOf(getNumberOfUsesAvailable()));
					} else {
						infosText = infosText.replace("[NUM_OFFERS]", "");
					}
				}

			}


			if (!hasTextDetails) {
				infosText = "";
			}
		}
		return infosText;
	}

	/**
	 * When the default text comes out empty and the flag is set, the generated detail text
	 * replaces it and is cached in infosText for later calls.
	 */
	public String getInfosText(String defaultInfosText, boolean useUsersOffersAvailableText) {

		infosText = getDefaultInfosText(defaultInfosText);

		if (useUsersOffersAvailableText && !Utils.isStringNonNull(infosText)) {
			// somme si besoin d'informations détaillées
			infosText = generateDetailInfos(true);
		}

		return infosText;
	}


	/**
	 * Builds up to three newline-separated parts: the date range, the remaining offers, and a
	 * start-only date. With the flag true, the offers line is added only when nothing precedes it,
	 * and a non-empty date range with offers left returns at once. Example: both dates set and 3
	 * uses left gives only the range when true, or the range, a newline and the offers text when
	 * false.
	 */
	public String generateDetailInfos(boolean useUsersOffersAvailableText) {

		String description = "";

		if (getValidityStartDate() != null && getValidityEndDate() != null) {
			String validFrom =  Languages.getValidFromToDate();
			validFrom = validFrom.replace("[DATE_START]", CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT2.getDateFormat().format(getValidityStartDate()));
			validFrom = validFrom.replace("[DATE_END]", CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT2.getDateFormat().format(getValidityEndDate()));

			description += validFrom;
		}

		if (isValidToUse())
		{
			int nbOfUses = getNumberOfUsesAvailable();
			if (nbOfUses > 0){

				if (!useUsersOffersAvailableText || !Utils.isStringNonNull(description)) {

					String numOffers = Languages.getOffersAvailable();
					// The remaining count is written into the template's [NUM_OFFERS_TOTAL]
					// placeholder.
					numOffers = numOffers.replace("[NUM_OFFERS_TOTAL]", String.valueOf(nbOfUses));

					if (!description.isEmpty()) {
						description += "\n";
					}
					description += numOffers;

				} else {
					return description;
				}
			}
		}

		// The start-only line applies only when there is no end date; with the flag true it is
		// also skipped if text was already added.
		if (getValidityStartDate() != null)
		{

			if (getValidityEndDate() == null) {

				if (!useUsersOffersAvailableText || !Utils.isStringNonNull(description)) {

					if (!description.isEmpty()) {
						description += "\n";
					}

					String validFrom =  Languages.getValidFromDate();
					validFrom = validFrom.replace("[DATE_START]",CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT2.getDateFormat().format(getValidityStartDate()));

					description += validFrom;
				}
			}
		}

		return description;
	}

	/**
	 * Returns null when the coupon has no parsed last redeem date.
	 */
	public String getInfosRedeemedOnText() {

		String redeemedOnText = null;

		if (getLastRedeemDate() != null) {
			String redeemedOn = Languages.getRedeemedOnDate();
			redeemedOn = redeemedOn.replace("[DATE]",
					CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT2.getDateFormat().format(getLastRedeemDate()));

			redeemedOnText = redeemedOn;
		}

		return redeemedOnText;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAddress() {
		return address;
	}
	
	public String getThumbnail() {
		return thumbnail;
	}

	public Date getValidityStartDate() {
		return validityStartDate;
	}

	public Date getValidityEndDate() {
		return validityEndDate;
	}
	/**
	 * Unboxes the Integer field, so it throws NullPointerException when the constructor skipped
	 * parsing and left it null; callers should check isValidToDisplay first. The same holds for
	 * the other int getters below.
	 */
	public int getMaxUsesGlobal() {
		return maxUsesGlobal;
	}

	public int getMaxUsesByUser() {
		return maxUsesByUser;
	}

	public int getNbUses() {
		return nbUses;
	}
	
	public int getDistanceMeters() {
		return distanceMeters;
	}

	public String getShopName() {
		return shopName;
	}

    public String getEffectBackgroundImage() {
        return effectBackgroundImage;
    }

    public String getRedeemButtonLabel() {
		return redeemButtonLabel;
	}

	public ValidationProcessModeType getValidationProcessModeType() {
		return validationProcessModeType;
	}

	public String getPromoCodeLabel() { return promoCodeLabel; }

	/**
	 * @Param la position utilisateur 
	 * La position peut ne pas être disponible
	 * ou l'utilisateur peut ne pas avoir autorisé la localisation
	 * si l'utilisateur veut mettre la position à jour, la méthode doit être rappelé à chaque changement de position
	 */
	public void setUserLocation(Location location)
	{
		if (location != null)
		{
			// Latitude and longitude are narrowed from double to float; a null location clears any
			// stored position.
			this.userLocation = new GBLocation((float) location.getLatitude(), (float) location.getLongitude());
		}
		else
		{
			this.userLocation = null;
		}
	}

	public Date getLastRedeemDate() {
		return lastRedeemDate;
	}

	public Integer getCustomerNbUses() {
		return customerNbUses;
	}

	public enum ValidationProcessModeType {

		PROMO_CODE("code"),
		REDEEM("redeem"),
		UNKNOWN("unknown");

		String typeValue;

		ValidationProcessModeType(String typeValue){
			this.typeValue = typeValue;
		}

		public String  getTypeValue() {return typeValue;}

		/**
		 * Matches case-insensitively against "code" and "redeem"; null or any other value yields
		 * UNKNOWN.
		 */
		public static ValidationProcessModeType getTypeByValue(String typeValue) {

			ValidationProcessModeType type = UNKNOWN;

			if (typeValue != null) {

				if (typeValue.equalsIgnoreCase(PROMO_CODE.getTypeValue())) {
					type = PROMO_CODE;
				} else if (typeValue.equalsIgnoreCase(REDEEM.getTypeValue())) {
					type = REDEEM;
				}
			}

			return type;
		}

	}

	/**
	 * Categories are not read from the JSON; they hold whatever setListCategories last stored, or
	 * null.
	 */
	public List<String> getListCategories() {
		return listCategories;
	}

	public void setListCategories(List<String> listCategories) {
		this.listCategories = listCategories;
	}

	/**
	 * Holds whatever setSortRequested last stored, or null; nothing in this class reads it.
	 */
	public String getSortRequested() { return sortRequested; }

	public void setSortRequested(String sortRequested) { this.sortRequested = sortRequested; }

}
