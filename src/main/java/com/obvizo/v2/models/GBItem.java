package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.utils.Utils;

import java.util.Date;

import org.json.JSONObject;

/**
 * The fields common to every content item, read from the feed's JSON and kept through a Parcel
 */
public abstract class GBItem implements Parcelable {

	private String id;
	private String unformattedId;
	private String title;
	private String author;
	protected String date;

	public GBItem(JSONObject o) {
		id = o.optString("id", null);
		unformattedId = o.optString("unformattedId", id);
		title = o.optString("title", "");
		author = o.optString("author", "");
		date = o.optString("date", null);
	}

	protected GBItem(Parcel in) {
		getFromParcel(in);
	}

	public void getFromParcel(Parcel in) {
		id = in.readString();
		unformattedId = in.readString();
		title = in.readString();
		author = in.readString();
		date = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(unformattedId);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(date);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getId() {
		return id;
	}

	public String getUnformattedId() {
		return unformattedId;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getDate() {
		return date;
	}

	public Date getDateObject() {
		return getDateObject(date);
	}

	public Date getDateObject(String dateString) {
		return Utils.parseDate(dateString, CommonConstants.FORMATERS);
	}

	/**
	 * @return the date string formatted with the formatter, or "" when it can't be read
	 */
	public String getFormattedDate(CommonConstants.DateOutputFormatter formatter, String dateString) {
		Date d = getDateObject(dateString);
		return d != null ? formatter.getDateFormat().format(d) : "";
	}

	/**
	 * Replaces the common tags: [TITLE], [AUTHOR], [DATE]
	 */
	public String replaceTagsInString(String s) {
		return s.replace("[TITLE]", title)
				.replace("[AUTHOR]", author)
				.replace("[DATE]", getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT1, date));
	}

	/**
	 * @return the key's string, or the default when the key is absent or null
	 */
	protected String retrieveStringValueFromJsonObject(JSONObject o, String key, String defaultValue) {
		return o.isNull(key) ? defaultValue : o.optString(key, defaultValue);
	}

	public abstract GBItemType getItemType();
}
