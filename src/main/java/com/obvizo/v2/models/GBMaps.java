package com.obvizo.v2.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map point item built from server JSON. Most string fields default to "" rather than null.
 */
public class GBMaps extends GBItem {
	
	private static final String TAG = GBMaps.class.getSimpleName();
	
	private float distance;
	
	private String content;
	private String address;
	private String phoneNumber;
	private String email;
	private String website;
	private float longitude;
	private float latitude;
	private String categoryLabel;
	
	private String thumbnail;
	private String smallThumbnail;
	private String largeThumbnail;

	private String pinIconUrl;
	private int pinIconColor;
	
	private String leadin;
	private String summary;
	
	private boolean commentsEnabled;
	private String commentsUrl;
	private String commentsPostUrl;
	private int nbComments;
	private boolean isHeadline;
	private String contentTemplate;
	
	private String disqusUrl;
	private String disqusIdentifier;
	
	private String filtering;
	
	private List<GBItemPhoto> images;

	@SuppressWarnings("unchecked")
	public GBMaps(JSONObject itemJson) {
		super(itemJson);
		address = itemJson.optString("address", "");
		phoneNumber = itemJson.optString("phoneNumber", "");
		email = itemJson.optString("email", "");
		website = itemJson.optString("website", "");
		// A missing coordinate becomes 0. Values are narrowed from double to float.
		longitude = (float) itemJson.optDouble("longitude", 0);
		latitude = (float) itemJson.optDouble("latitude", 0);
		categoryLabel = itemJson.optString("categoryLabel", "");
		content = itemJson.optString("content", "");
		thumbnail = itemJson.optString("thumbnail", "");
		smallThumbnail = itemJson.optString("smallThumbnail", "");
		largeThumbnail = itemJson.optString("largeThumbnail", "");
		pinIconUrl = itemJson.optString("pinIconUrl", null);
		
		String colorString = itemJson.optString("pinIconColor","transparent") ;
		if(colorString.contentEquals("transparent") || colorString.contentEquals("")){
			pinIconColor = Color.TRANSPARENT;
		} else {
			try {
				pinIconColor = Color.parseColor(colorString);
			} catch (IllegalArgumentException e) {
				pinIconColor = Color.TRANSPARENT;
			}
		}
		
		leadin = itemJson.optString("leadin", "");
		summary = itemJson.optString("summary", "");
		
		// -1 marks an unknown distance. getDistanceString returns an empty string for any value of
		// 0 or less.
		distance = (float) itemJson.optDouble("distance", -1);
		
		commentsEnabled = itemJson.optBoolean("commentsEnabled");
		commentsUrl = itemJson.optString("commentsUrl", null);
		commentsPostUrl = itemJson.optString("commentsPostUrl", null);
		nbComments = itemJson.optInt("nbcomments");
		isHeadline = itemJson.optBoolean("isHeadline", false);
		contentTemplate = itemJson.optString("contentTemplate", null);
		
		if(contentTemplate != null && contentTemplate.contentEquals("null")){
			contentTemplate = null;
		}

		// Without a fallback argument, a missing key gives "".
		disqusUrl = itemJson.optString("disqusUrl");
		disqusIdentifier = itemJson.optString("disqusIdentifier");
		
		JSONObject filteringJO = itemJson.optJSONObject("filtering");
		// Stored as JSON text so it can go into a Parcel. When absent it is "", and getFiltering
		// then returns null.
		filtering = filteringJO == null ? "" : filteringJO.toString();
				
		images = new ArrayList<GBItemPhoto>();
		
		JSONArray imgs = itemJson.optJSONArray("images");
		if(imgs != null) {
			for(int i = 0; i < imgs.length(); i++) {
				JSONObject imgJo = imgs.optJSONObject(i);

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

	private GBMaps(Parcel in) {
		super(in);
	}

	/**
	 * Builds the object with the attributes from the serialized Parcel. The
	 * order of deserialization of the elements must match with the order of
	 * there serialization.
	 * 
	 * @param in : The object from which we read the elements
	 */
	@Override
	public void getFromParcel(Parcel in) {
		super.getFromParcel(in);

		// Reading the parcelable elements
		address = in.readString();
		phoneNumber = in.readString();
		email = in.readString();
		website = in.readString();
		longitude = in.readFloat();
		latitude = in.readFloat();
		categoryLabel = in.readString();
		
		// Content travels as a length-prefixed byte array. A length of 0 means empty or null, and
		// either comes back as "".
		int size = in.readInt();
		if(size == 0){
			content = "";
		} else {
			// The array must be exactly the length written, because readByteArray expects the size
			// it was given.
			final byte[] b = new byte[size]; 
			in.readByteArray(b);
			content = new String(b);
		}
		
		thumbnail = in.readString();
		smallThumbnail = in.readString();
		largeThumbnail = in.readString();
		pinIconUrl = in.readString();
		pinIconColor = in.readInt();
		leadin = in.readString();
		summary = in.readString();
		distance = in.readFloat();
		
		commentsEnabled = in.readByte() == 1;
		commentsUrl = in.readString();
		commentsPostUrl = in.readString();
		nbComments = in.readInt();
		isHeadline = in.readByte() == 1;
		contentTemplate = in.readString();

		disqusUrl = in.readString();
		disqusIdentifier = in.readString();
		filtering = in.readString();
		
		images = in.createTypedArrayList(GBItemPhoto.CREATOR);
		if(images == null)
			images = new ArrayList<GBItemPhoto>();
	}

	/**
	 * Serialize the object to write into a Parcel object. The values will be
	 * read in the same order by the deserialization
	 * 
	 * @param dest : The object in which we must serialize all the information of this object
	 * @param flags : Additional information
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// Setting the parcelable elements
		dest.writeString(address);
		dest.writeString(phoneNumber);
		dest.writeString(email);
		dest.writeString(website);
		dest.writeFloat(longitude);
		dest.writeFloat(latitude);
		dest.writeString(categoryLabel);
		
		// getBytes and new String(byte[]) both use the platform default charset. Both ends must
		// run with the same one.
		if(content != null && content.length() > 0){
			final byte[] b = content.getBytes();
			dest.writeInt(b.length);
			dest.writeByteArray(b);
		} else {
			dest.writeInt(0);
		}
		
		dest.writeString(thumbnail);
		dest.writeString(smallThumbnail);
		dest.writeString(largeThumbnail);
		dest.writeString(pinIconUrl);
		dest.writeInt(pinIconColor);
		dest.writeString(leadin);
		dest.writeString(summary);
		dest.writeFloat(distance);
		
		dest.writeByte((byte) (commentsEnabled ? 1:0));
		dest.writeString(commentsUrl);
		dest.writeString(commentsPostUrl);
		dest.writeInt(nbComments);
		dest.writeByte((byte) (isHeadline ? 1:0));
		dest.writeString(contentTemplate);

		dest.writeString(disqusUrl);
		dest.writeString(disqusIdentifier);
		dest.writeString(filtering);
		dest.writeTypedList(images);
	}
	
	/**
	 * Parcelable creator
	 */
	@SuppressWarnings("unused")
	public static final Parcelable.Creator<GBMaps> CREATOR = new Parcelable.Creator<GBMaps>() {
		public GBMaps createFromParcel(Parcel in) {
			return new GBMaps(in);
		}

		public GBMaps[] newArray(int size) {
			return new GBMaps[size];
		}
	};

	@Override
	public GBItemType getItemType() {
		return GBItemType.MAPS;
	}

	public String getAddress() {
		return address;
	}

	public String getPhoneNumber(){
		return phoneNumber;
	}
	
	public String getPhoneNumberUrl(){
	
		StringBuffer phoneNumberUrl = new StringBuffer("tel:");
		// Removes every non-digit except '+'. "+1 (555) 123" becomes "tel:+1555123".
		phoneNumberUrl.append(phoneNumber.replaceAll("(?=[^\\+])\\D", ""));
		
		return phoneNumberUrl.toString();
	}

	public String getEmail(){
		return email;
	}
	
	public String getWebsite() {
		return website;
	}

	public float getLongitude() {
		return longitude;
	}

	public float getLatitude() {
		return latitude;
	}

	public String getContent() {
		return content;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getPinIconUrl() {
		return pinIconUrl;
	}
	
	public int getPinIconColor() {
		return pinIconColor;
	}

	public String getContentTemplate() {
		return contentTemplate;
	}
	
	public String getLeadin() {
		return leadin;
	}

	public String getSummary() {
		return summary;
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
	
	public boolean isHeadLine() {
		return isHeadline;
	}

	public String getCommentsUrl() {
		return commentsUrl;
	}
	
	public JSONObject getFiltering() {
		// Returns null when filtering is empty or not valid JSON, and logs the parse error.
		JSONObject ret = null;
		try {
			ret =  new JSONObject(filtering);
		} catch (JSONException e) {
			GBLog.e("error while parsing filtering gmap", e.toString());
		}
		return ret;
	}
	
	public String getCommentsPostUrl() {
		return commentsPostUrl;
	}

	/**
	 * Get distance as a human readable String
	 * @return the distance in miles or km/m, or an empty string if unknown
	 */
	public String getDistanceString() {
		String s;
		// Values are kilometres. In km mode, 0.45 gives "450m", 12.34 gives "12.3km" and 150.7
		// gives "150km". In miles mode, values under 100 keep one decimal.
		if (distance > 0) {
			if (Utils.useMilesFromPreferences()) {
				float distInMiles = Utils.convertKmIntoMiles(distance);
				if (distInMiles < 100) {
					s = new DecimalFormat("###.#").format(distInMiles) + " miles";
				} else {
					s = (int)distInMiles + " miles";
				}

			} else if (distance < 1) {
					s = (int)(distance*1000) + "m";
			} else {
				if (distance < 100) {
					s = new DecimalFormat("###.#").format(distance) + "km";
				} else {
					s = (int)distance + "km";
				}
			}
		} else {
			s = "";
		}
		return s;
	}

	@Override
	public String replaceTagsInString(String s) {
		// The first replacement that throws stops the rest, and its tags stay in the string. The
		// partly replaced string still goes on to GBItem.
		try {
		s = s.replace("[CONTENT]", getContent());
		s = s.replace("[COMMENTS]", getCommentsTagValue());
		s = s.replace("[SUMMARY]", getSummary());
		s = s.replace("[NBCOMMENTS]", String.valueOf(nbComments));
		s = s.replace("[LEADIN]", getLeadin());
		s = s.replace("[ADDRESS]", getAddress());
		s = s.replace("[MAIL]", getEmail());
		s = s.replace("[WEBSITE]", getWebsite());
		s = s.replace("[PHONE]", getPhoneNumber());
		s = s.replace("[LAT]", "" + getLatitude());
		s = s.replace("[LONG]", "" + getLongitude());
		} catch (Exception e ) {
			GBLog.important(TAG, e.getMessage());
		}
		return super.replaceTagsInString(s);
	}
	
	private String getCommentsTagValue(){
		// Exactly 1 uses the singular text. 0 and every other count use the plural, with [X]
		// replaced by the number.
		return (nbComments != 1 ? Languages.getXComments() : Languages.getXComment()).replace("[X]", String.valueOf(nbComments));
	}

	public String getDisqusUrl() {
		return disqusUrl;
	}

	public String getDisqusIdentifier() {
		return disqusIdentifier;
	}

	public String formatSubtitle(String sectionId) {
		// Uses the section's own setting, falling back to the general map setting. If both are
		// null, the address-only event pattern is used.
		String subtitleFormatted = Settings.getGbsettingsSectionsInfoscontenttype(sectionId, Settings.getGbsettingsMapinfoscontenttype());
		if(subtitleFormatted == null)
			subtitleFormatted = Languages.getEventSubtitlePatternAdressOnly();
		return replaceTagsInString(subtitleFormatted);
	}


}
