/*
 * Builds a calendar event from its JSON description and turns its start and end dates into display
 * text. The constructor reads optional keys into fields and falls back to null, false, zero, an
 * empty string or a transparent colour when a key is missing. writeToParcel and getFromParcel
 * carry the same fields through a Parcel in one fixed order, after the superclass's own data.
 * getSubtitle, getDates and getWhenString choose localized patterns from the all-day flag, the
 * address and the end date. compareTo, getSortDate and getGroupDate order events and group them by
 * day.
 */
package com.obvizo.v2.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBEvent extends GBItem implements Comparable<GBEvent> {

	// JSON variables
	public static String EVENT_ADDRESS = "address";
	public static String EVENT_ALLDAY = "allDay";
	public static String EVENT_CONTENT = "content";
	public static String EVENT_ENDDATE = "endDate";
	public static String EVENT_LATITUDE = "latitude";
	public static String EVENT_LONGITUDE = "longitude";
	public static String EVENT_THUMBNAIL = "thumbnail";
	public static String EVENT_PHONENUMBER = "phoneNumber";
	public static String EVENT_INFOSTRIP = "infosTrip";
	public static String EVENT_URL = "urlEvent";
	public static String EVENT_SORTDATE = "sortDate";

	private String address;
	private boolean allDay;
	private String content;
	private String endDate;
	private String latitude;
	private String longitude;
	private String thumbnail;
	private String phoneNumber;
	private String infosTrip;
	private String eventUrl;
	private String sortDate;
	private String pinIconUrl;
	/**
	 * Packed ARGB colour as returned by Color.parseColor, or Color.TRANSPARENT when the key is
	 * missing, empty, "transparent" or unparseable.
	 */
	private int pinIconColor;
	private String urlShop;
	private String email;
	private String website;

	private boolean commentsEnabled;
	private String commentsUrl;
	private String commentsPostUrl;
	private int nbComments;

	private String contentTemplate;

	private String summary;

	private List<GBItemPhoto> images;

	@SuppressWarnings("unchecked")
	public GBEvent(JSONObject itemJson) {
		super(itemJson);
		address = itemJson.optString(EVENT_ADDRESS, null);
		// Accepts either form the server may send, so both 1 and true set the flag; 0, false or a
		// missing key leave it false.
		allDay = itemJson.optInt(EVENT_ALLDAY) == 1 || itemJson.optBoolean(EVENT_ALLDAY);
		content = itemJson.optString(EVENT_CONTENT, null);
		endDate = itemJson.optString(EVENT_ENDDATE, null);
		latitude = itemJson.optString(EVENT_LATITUDE, null);
		longitude = itemJson.optString(EVENT_LONGITUDE, null);
		thumbnail = itemJson.optString(EVENT_THUMBNAIL, null);
		phoneNumber = itemJson.optString(EVENT_PHONENUMBER, null);
		infosTrip = itemJson.optString(EVENT_INFOSTRIP, null);
		eventUrl = itemJson.optString(EVENT_URL, null);
		sortDate = itemJson.optString(EVENT_SORTDATE, null);
		pinIconUrl = itemJson.optString("pinIconUrl", null);
		
		// A missing key defaults to "transparent", so absent and explicitly transparent colours
		// take the same branch.
		String colorString = itemJson.optString("pinIconColor","transparent") ;
		if(colorString.contentEquals("transparent") || colorString.contentEquals("")){
			pinIconColor = Color.TRANSPARENT;
		} else {
			try {
				// Color.parseColor accepts forms such as "#FF0000" or "#80FF0000" and throws
				// IllegalArgumentException otherwise, which the catch turns into a transparent
				// colour.
				pinIconColor = Color.parseColor(colorString);
			} catch (IllegalArgumentException e) {
				pinIconColor = Color.TRANSPARENT;
			}
		}
		
		urlShop = itemJson.optString("urlShop", null);
		email = itemJson.optString("email", null);
		website = itemJson.optString("website", null);
		
		commentsEnabled = itemJson.optBoolean("commentsEnabled");
		commentsUrl = itemJson.optString("commentsUrl", null);
		commentsPostUrl = itemJson.optString("commentsPostUrl", null);
		nbComments = itemJson.optInt("nbComments");
		
		contentTemplate = itemJson.optString("contentTemplate", null);
		// A literal "null" string in the JSON is treated the same as an absent template, so
		// callers only need a null check.
		if(contentTemplate != null && contentTemplate.contentEquals("null")){
			contentTemplate = null;
		}
		// Unlike the other text fields, summary defaults to an empty string rather than null.
		summary = itemJson.optString("summary", "");


		// Always starts as an empty list, so getImages never returns null even when "images" is
		// missing.
		images = new ArrayList<GBItemPhoto>();

		JSONArray imgs = itemJson.optJSONArray("images");
		if(imgs != null) {
			for(int i = 0; i < imgs.length(); i++) {
				JSONObject imgJo = imgs.optJSONObject(i);

				// Entries that are not JSON objects are skipped; an object without "url" or "id"
				// is still added, with null in that slot.
				if(imgJo == null)
					continue;

				String url = imgJo.optString("url", null);
				String id = imgJo.optString("id", null);

				images.add(new GBItemPhoto(id,url));

			}
		}


	}

	/*
	 * Parcelable management
	 */

    protected GBEvent(Parcel in) {
		super(in);
	}

	/**
     * Builds the object with the attributes from the serialized Parcel. The order of deserialization of the elements must match with the order of there serialization. 
     * 
     * @param in : The object from which we read the elements
     */
    @Override
    public void getFromParcel(Parcel in) {
    	// Reads back each field in exactly the order writeToParcel writes them; reordering, adding
    	// or removing a read without the matching write shifts every later value.
    	super.getFromParcel(in);
    	
    	// Adding the elements from the parcelable object
    	address = in.readString();
    	allDay = in.readByte() == 1;
    	content = in.readString();
    	endDate = in.readString();
    	latitude = in.readString(); 
    	longitude = in.readString();
    	thumbnail = in.readString();
    	phoneNumber = in.readString();
    	infosTrip = in.readString();
    	eventUrl = in.readString();
    	sortDate = in.readString();
    	pinIconUrl = in.readString();
    	pinIconColor = in.readInt();
    	email = in.readString() ;
    	urlShop = in.readString() ;
    	website = in.readString() ;
    	
    	commentsEnabled = in.readByte() == 1;
    	commentsUrl = in.readString();
    	commentsPostUrl = in.readString();
    	nbComments = in.readInt();
    	
    	contentTemplate = in.readString();
    	
    	summary = in.readString();
    	
    	// createTypedArrayList can return null when a null list was written, so an empty list is
    	// put in its place to keep getImages non-null.
    	images = in.createTypedArrayList(GBItemPhoto.CREATOR);
    	if(images == null)
    		images = new ArrayList<GBItemPhoto>();
    }

    /**
     * Serialize the object to write into a Parcel object. The values will be read in the same order by the deserialization
     * 
     * @param dest : The object in which we must serialize all the information of this object
     * @param flags : Additional information
     */
    @Override
	public void writeToParcel(Parcel dest, int flags) {
    	// The superclass writes first, matching getFromParcel, which reads the superclass data
    	// before this class's fields.
    	super.writeToParcel(dest, flags);
		
    	// Settings the elements to the parcelable
    	dest.writeString(address);
    	dest.writeByte((byte) (allDay ? 1:0));
    	dest.writeString(content);
    	dest.writeString(endDate);
    	dest.writeString(latitude);
    	dest.writeString(longitude);
    	dest.writeString(thumbnail);
    	dest.writeString(phoneNumber);
    	dest.writeString(infosTrip);
    	dest.writeString(eventUrl);
    	dest.writeString(sortDate);
    	dest.writeString(pinIconUrl);
    	dest.writeInt(pinIconColor);
    	dest.writeString(email);
    	dest.writeString(urlShop);
    	dest.writeString(website);
    	
    	dest.writeByte((byte) (commentsEnabled ? 1:0));
    	dest.writeString(commentsUrl);
    	dest.writeString(commentsPostUrl);
    	dest.writeInt(nbComments);
    	
    	dest.writeString(contentTemplate);
    	
    	dest.writeString(summary);
    	
    	// Written last, so it must stay the last read in getFromParcel.
    	dest.writeTypedList(images);
	}

    /**
     * Parcelable creator
     */
    @SuppressWarnings("unused")
	public static final Parcelable.Creator<GBEvent> CREATOR = new Parcelable.Creator<GBEvent>() {
        public GBEvent createFromParcel(Parcel in) {
        	return new GBEvent(in);
        }

        public GBEvent[] newArray(int size) {
            return new GBEvent[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Get the formatted subtitle for this event
	 * Format uses date of the event and the address
	 */
	public String getSubtitle() {
		
		// Defining hour format depending on settings
		String hour = "";
		// The "us" language uses a 12-hour clock with an AM/PM marker; every other language uses a
		// 24-hour clock.
		if("us".equals(Settings.getLang())) {
			hour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_hmmaa, getDate());
		} else {
			hour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_HHmm, getDate());
		}
		
		// Defining the content of the subtitle
		if(isAllDay()){
			
			if((address != null) && (address.length() > 0)){
				hour = Languages.getEventSubtitlePatternAdressOnly().replace("[ADDRESS]", address);
			} else {
				hour = "";
			}
		} else {
			
			if((address != null) && (address.length() > 0)){
				hour = Languages.getEventSubtitlePattern().replace("[ADDRESS]", address).replace("[HOUR]", hour);
			}
		}
		
		return hour;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public int compareTo(GBEvent another) {
		// Orders events chronologically by start date, so sorting a list puts the earliest event
		// first.
		return getDateObject().compareTo(another.getDateObject());
	}

	/**
	 * Get the formatted dates string to display in the date field, depending on the event state
	 * The resulting string can be a period (if isAllDay, the hour wont show in the strings)
	 */
	public String getDates() {

		// Defining hour format depending on settings
		String hour = "";
		if("us".equals(Settings.getLang())) {
			hour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_hmmaa, getDate());
		} else {
			hour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_HHmm, getDate());
		}
		
		// Defining the date strings to use
		String dateFormattedStart = getLocalizedFormatter(getDate());
		// Starts equal to the start date so that the single-date branch needs no end date text.
		String dateFormattedEnd = dateFormattedStart;
		String formattedResult = "" ;
		
		// Define the case to use from the event state
		if((this.endDate == null) || (this.endDate.length() <= 0) || (this.endDate.contentEquals(getDate())) ){
			
			// Getting different cases
			if(isAllDay()){
				formattedResult = Utils.replaceTokensWithFormattedDate(Languages.getEventStartDatePattern(), getDateObject(date), CommonConstants.DATE_TYPE.START);
			} else {
				formattedResult = Utils.replaceTokensWithFormattedDate(Languages.getEventStartDateAndTimePattern(), getDateObject(date), CommonConstants.DATE_TYPE.START);
			}
		} else {
			dateFormattedEnd = getLocalizedFormatter(this.endDate);
			
			// Defining the hour string
			if("us".equals(Settings.getLang())) {
				hour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_hmmaa, this.endDate);
			} else {
				hour = getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_HHmm, this.endDate);
			}
			
			if(isAllDay()){
				formattedResult = Utils.replaceTokensWithFormattedDates(Languages.getEventPeriodesPatternWithoutHour(), getDateObject(date), getDateObject(endDate));
			} else {
				
				// Compares the day-level text of both dates, so an event from 10:00 to 18:00 on
				// one day uses the same-day pattern, while one ending the next morning uses the
				// different-days pattern.
				if(dateFormattedStart.equals(dateFormattedEnd)){
					formattedResult = Utils.replaceTokensWithFormattedDates(Languages.getEventStartsEndsSameDayPattern(), getDateObject(date), getDateObject(endDate));
				} else {
					formattedResult = Utils.replaceTokensWithFormattedDates(Languages.getEventStartsEndsDifferentDaysPattern(), getDateObject(date), getDateObject(endDate));
				}
			}
		}
		
		return formattedResult;
	}
	
	private String getLocalizedFormatter(String date) {
		 // Formats only the date part with the shared date pattern; getDates and getWhenString
		 // compare or show this text.
		 return getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT1, date);
	}

	public String getContent() {
		return this.content;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public String getLatitude() {
		return this.latitude;
	}

	public String getLongitude() {
		return this.longitude;
	}

	public String getPhoneNumberUrl() {
		StringBuffer phoneNumber = new StringBuffer("tel:");
		// Removes every non-digit character, so "+33 (0)1 23" becomes "tel:330123"; the leading
		// plus sign is dropped as well.
		phoneNumber.append(this.phoneNumber.replaceAll("\\D", ""));
		return phoneNumber.toString();
	}
	
	public String getThumbnail() {
		return this.thumbnail;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public String getEndDate() {
		return this.endDate;
	}

	public String getWhenString() {

		Date nowDate = this.getDateObject();
		Date nowNotStupidDate = new Date();
		// Tomorrow is taken as exactly 24 hours after now, in the device's local time zone.
		Date tomorrowNotStupidDate = new Date(nowNotStupidDate.getTime() + 
				(1000 * 60 * 60 * 24)); 

		if(nowDate == null)
			return "";

		// Compares day of month, month and year separately as text, so the event's time of day
		// does not matter. An event at 23:00 today gives the "today" label, one at 08:00 tomorrow
		// gives the "tomorrow" label, and any other date gives the formatted date.
		if(String.format("%s %s %s", nowDate.getDate(), nowDate.getMonth(), nowDate.getYear())
				.contentEquals(String.format("%s %s %s", nowNotStupidDate.getDate(), 
						nowNotStupidDate.getMonth(), 
						nowNotStupidDate.getYear()))) {
			return Languages.getAgoToday();
		} else if(String.format("%s %s %s", nowDate.getDate(), nowDate.getMonth(), nowDate.getYear())
					.contentEquals(String.format("%s %s %s", tomorrowNotStupidDate.getDate(), 
							tomorrowNotStupidDate.getMonth(), 
							tomorrowNotStupidDate.getYear()))) {
			return Languages.getAgoTomorrow();
		} else {
			return getLocalizedFormatter(this.getDate());
		}
	}

	public String getEventUrl() {
		return this.eventUrl;
	}

	public String getSortDate() {
		// Falls back to the start date when the server sends no separate sort date.
		return this.sortDate != null ? this.sortDate : this.getDate();
	}

	public String getGroupDate() {
		String date = this.getSortDate();
        Date currentDate = new Date();
        // Past events are grouped under today's date
        if(this.getDateObject(date).before(currentDate))
        	date = (new SimpleDateFormat("yyyy'-'MM'-'dd")).format(currentDate);
        return date;
	}

	public String getPinIconUrl() {
		return pinIconUrl;
	}
	
	public int getPinIconColor() {
		return pinIconColor;
	}

	public String getShopUrl() {
		return urlShop;
	}

	public String getEmail() {
		return email;
	}

	public String getWebsite() {
		return website;
	}

	public List<GBItemPhoto> getImages() {
		return images;
	}

	public int getNbComments() {
		return nbComments;
	}

	public boolean isCommentsEnabled() {
		return commentsEnabled;
	}

	public String getCommentsUrl() {
		return commentsUrl;
	}

	public String getCommentsPostUrl() {
		return commentsPostUrl;
	}

	public String getContentTemplate() {
		return contentTemplate;
	}
	
	@Override
	public GBItemType getItemType() {
		return GBItemType.EVENT;
	}
}
