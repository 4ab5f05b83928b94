/*
 * A video item model that extends GBItem and is filled from a JSON object. It holds counters, a
 * rating, thumbnails, several forms of the video URL taken from a nested "videoUrls" object,
 * comment and discussion data, and photos. The Parcel methods write and read the fields in a fixed
 * order of their own, after the superclass's fields. replaceTagsInString builds the display text:
 * the superclass tags are handled first, then duration and views, then an HTML block with a
 * JavaScript call to Android.openVideo, then content, comments and summary. Helpers turn the
 * length in seconds into clock and spelled-out durations and build localized view and comment
 * counts.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBVideo extends GBItem
{
	// DATA
	private boolean commentsEnabled;
	private String commentsUrl;
	private String commentsPostUrl;
	private String content;	
	private int length;
	private int nbComments;
	private int nbRatings;
	private int nbViews;
    private int nbLikes;
	private double rating;
	private String thumbnail;
    private String largeThumbnail;
    private String smallThumbnail;
    private String originalThumbnail;
	private String image;
	private String videoUrl;
	private String downloadUrl;
    private String disqusUrl;
    private String disqusIdentifier;
	private String contentTemplate;
	private String summary;

	/**
	 * Stays null unless the JSON has a "videoUrls" object.
	 */
	private String videoUrlEmbed;
	private String videoUrlEmbedHtml;
	private String videoUrlMp4;
	private String videoUrlM3u8;

    private List<GBItemPhoto> images;

	/**
	 * Constructs a new GBVideo object from JSON Object
	 * @param o a JSON Object corresponding to a GBVideo object
	 */
	public GBVideo(JSONObject o) {
		super(o);

        commentsEnabled = o.optBoolean("commentsEnabled");
        commentsUrl = o.optString("commentsUrl", null);
        commentsPostUrl = o.optString("commentsPostUrl", null);

        // isNull is true for a missing key and for JSON null, so either case becomes "" instead of
        // the text "null".
        content = o.isNull("content") ? "" : o.optString("content", "");

        length = o.optInt("length");
        nbComments = o.optInt("nbComments");
        nbRatings = o.optInt("nbRatings");
        nbViews = o.optInt("nbViews");
        nbLikes = o.optInt("nbLikes");
        // optDouble gives NaN when "rating" is missing.
        rating = o.optDouble("rating");
        thumbnail = o.optString("thumbnail", null);
        // Read through the inherited helper retrieveStringValueFromJsonObject, with null as the
        // default.
        largeThumbnail = retrieveStringValueFromJsonObject(o, "largeThumbnail", null);
        smallThumbnail = o.optString("smallThumbnail", null);
        originalThumbnail = retrieveStringValueFromJsonObject(o, "originalThumbnail", null);
        image = o.optString("image", null);
        videoUrl = o.optString("videoUrl", null);
        downloadUrl = o.optString("downloadUrl", null);
        disqusUrl = o.optString("disqusUrl");
        disqusIdentifier = o.optString("disqusIdentifier");
        contentTemplate = o.optString("contentTemplate", null);
        summary = o.optString("summary", "");

        // Turns the literal text "null" into a real null, so callers can test contentTemplate
        // against null.
        if (contentTemplate != null && contentTemplate.contentEquals("null"))
        {
            contentTemplate = null;
        }

		JSONObject urls = o.optJSONObject("videoUrls");
		if (urls != null) {
			videoUrlEmbed 		= urls.optString("embed", null);
			videoUrlEmbedHtml 	= urls.optString("embedHTML", null);
			videoUrlMp4 		= urls.optString("mp4", null);
			videoUrlM3u8 		= urls.optString("m3u8", null);
		}

        images = new ArrayList<GBItemPhoto>();
        // Entries that are not objects are skipped; an object with no url or id is still added,
        // with that value null.
        JSONArray imgs = o.optJSONArray("images");
        if(imgs != null)
        {
            for(int i = 0; i < imgs.length(); i++)
            {
                JSONObject img = imgs.optJSONObject(i);
                if(img != null)
                {
                    String url = img.optString("url", null);
                    String id = img.optString("id", null);
                    images.add(new GBItemPhoto(id, url));
                }
            }
        }
	}

    protected GBVideo(Parcel in) {
        super(in);
    }

    // Parcelable
    @Override
    public void getFromParcel(Parcel in)
    {
        // This order differs from GBSound's (nbComments comes first) and must match writeToParcel
        // step for step.
        super.getFromParcel(in);

        nbComments = in.readInt();
        commentsEnabled = (in.readByte() == 1);

        commentsUrl = in.readString();
        commentsPostUrl = in.readString();
        contentTemplate = in.readString();

        // Length-prefixed raw bytes, mirroring writeToParcel; the array must have the exact
        // written size.
        int size = in.readInt();
        byte[] b = new byte[size];
        in.readByteArray(b);
        content = new String(b);

        videoUrlEmbed = in.readString();
        videoUrlEmbedHtml = in.readString();
        // M3u8 is read before Mp4, the same order writeToParcel uses.
        videoUrlM3u8 = in.readString();
        videoUrlMp4 = in.readString();
        videoUrl = in.readString();
        image = in.readString();

        length = in.readInt();
        nbViews = in.readInt();
        nbRatings = in.readInt();
        nbLikes = in.readInt();
        rating = in.readDouble();

        thumbnail = in.readString();
        largeThumbnail = in.readString();
        smallThumbnail = in.readString();
        originalThumbnail = in.readString();

        downloadUrl = in.readString();
        disqusUrl = in.readString();
        disqusIdentifier = in.readString();
        summary = in.readString();

        // A null list becomes an empty one so getImages does not return null.
        images = in.createTypedArrayList(GBItemPhoto.CREATOR);
        if(images == null)
        {
            images = new ArrayList<GBItemPhoto>();
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeInt(nbComments);
        dest.writeByte((byte) (commentsEnabled ? 1 : 0));

        dest.writeString(commentsUrl);
        dest.writeString(commentsPostUrl);
        dest.writeString(contentTemplate);

        // content must be non-null; the JSON constructor defaults it to "".
        byte[] b = content.getBytes();
        dest.writeInt(b.length);
        dest.writeByteArray(b);

        dest.writeString(videoUrlEmbed);
        dest.writeString(videoUrlEmbedHtml);
        dest.writeString(videoUrlM3u8);
        dest.writeString(videoUrlMp4);
        dest.writeString(videoUrl);
        dest.writeString(image);

        dest.writeInt(length);
        dest.writeInt(nbViews);
        dest.writeInt(nbRatings);
        dest.writeInt(nbLikes);
        dest.writeDouble(rating);

        dest.writeString(thumbnail);
        dest.writeString(largeThumbnail);
        dest.writeString(smallThumbnail);
        dest.writeString(originalThumbnail);

        dest.writeString(downloadUrl);

        dest.writeString(disqusUrl);
        dest.writeString(disqusIdentifier);
        dest.writeString(summary);

        dest.writeTypedList(images);
    }

    /**
     * Unlike GBSound, there is no fallback to thumbnail here, so this can return null.
     */
    public String getLargeThumbnail() {
        return largeThumbnail;
    }

    public String getOriginalThumbnail() {
        // Uses Utils.isStringValid rather than a null check, so a value that check rejects also
        // falls back to largeThumbnail.
        return Utils.isStringValid(originalThumbnail) ? originalThumbnail : getLargeThumbnail();
    }

    @Override
    public int describeContents() {
        return 0;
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

    public String getContent() {
        return content;
    }

    public int getLength() {
        return length;
    }

    public int getNbComments() {
        return nbComments;
    }

    public String getContentTemplate() {
        return contentTemplate;
    }

    public int getNbViews() {
        return nbViews;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getImage() {
        return image;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
    public String getVideoUrlEmbed() {
        return videoUrlEmbed;
    }
    public String getVideoUrlMp4() {
        return videoUrlMp4;
    }

    public List<GBItemPhoto> getImages() {
        return images;
    }

    public String getVideoViewsCount() {
        // Example: nbViews 5 uses the plural template with [X] replaced by "5", 1 uses the
        // singular template, and 0 or less gives "". The brackets are escaped because replaceAll
        // takes a regex.
        return (nbViews > 1) ? Languages.getVideoViewsCount().replaceAll("\\[X\\]", nbViews + "") :
                        (nbViews == 1) ? Languages.getVideoViewCount().replaceAll("\\[X\\]", nbViews + "") :
                        "";
    }

	public String formatSubtitle(String sectionId)
	{
		// Asks Settings for the section's format, passing the general video format setting; if
		// that gives null, the localized default is used.
		String subtitleFormat = Settings.getGbsettingsSectionsInfoscontenttype(sectionId, Settings.getGbsettingsVideoinfoscontenttype());

		if(subtitleFormat == null)
		{
			subtitleFormat = Languages.getVideoSubtitle();
		}

        // <br/> becomes a newline before the tags are replaced, so <br/> inside substituted values
        // is left untouched.
        subtitleFormat = subtitleFormat.replace("<br/>", "\n");
        return replaceTagsInString(subtitleFormat);
	}

    public String getDuration() {
        // length is in seconds, so it is multiplied by 1000 for Date's milliseconds, using int
        // arithmetic.
        Date d = new Date(length * 1000);
        DateFormat df;

        // Example: length 125 uses the mm:ss formatter, and 3725 uses the HH:mm:ss one.
        if (length < 3600) {
            // less than 1 hour
            df = CommonConstants.DATE_OUTPUT_FORMATTER_mmss.getDateFormat();
        } else {
            // 1 hour or more
            df = CommonConstants.DATE_OUTPUT_FORMATTER_HHmmss.getDateFormat();
        }
        return df.format(d);
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	public String getDetailDuration() {
    	String tmp = "";
    	// Hours are taken modulo 24, so whole days are dropped: 90000 seconds gives hour 1.
    	int hour = (length/3600)%24;
    	if(hour == 1)
    		tmp = hour + " " + Languages.getDateHour();
    	else if (hour > 1)
    		tmp = hour + " " + Languages.getDateHours();
    	
    	// Example: 3725 gives hour 1, min 2 and sec 5, which builds "1 <hour> 2 <mins> 5 <secs>".
    	// When hour is 0 the result starts with a space, and length 0 gives "".
    	int min = (length/60)%60;
    	if(min == 1)
    		tmp = tmp + " " + min + " " + Languages.getDateMin();
    	else if (min >1)
    		tmp = tmp + " " + min + " " + Languages.getDateMins();
    	
    	int sec = (length%60);
    	if(sec == 1)
    		tmp = tmp + " " + sec + " " + Languages.getDateSec();
    	else if (sec > 1)
    		tmp = tmp + " " + sec + " " + Languages.getDateSecs();
    	return tmp;
    }

	public String getSummary() {
		return summary;
	}

	@Override
	public String replaceTagsInString(String s)
	{
		// The superclass replacements run first; Pattern.quote makes the brackets literal for
		// replaceAll.
		String content =
			super.replaceTagsInString(s)
			.replaceAll(Pattern.quote("[DURATION]"), getDetailDuration())
			.replaceAll(Pattern.quote("[VIEWS]"), getVideoViewsCount());

        // The MP4 URL is preferred. If it is null or empty, the embed URL is used instead and
        // isVideo false tells Android.openVideo the URL is not a direct file.
        String urlVideo = getVideoUrlMp4();
        boolean isVideo = true;

        if (urlVideo == null || urlVideo.length() == 0) {
            urlVideo = getVideoUrlEmbed();
            isVideo = false;
        }

        // The id is HTML-encoded for the attribute, the URL is escaped for the single-quoted
        // JavaScript argument, and isVideo is formatted as a bare true or false literal.
        content = content.replace("[EMBEDHTML]",
                String.format("<div id=\"wrapper169\">" +
                                "<img id=\"%s\"></img>" +
                                "<div class=\"overlay\" onClick=\"Android.openVideo('%s',%s);\"></div>" +
                                "</div>", TextUtils.htmlEncode(String.valueOf(getId())), escapeJsString(urlVideo), isVideo));

		// [CONTENT] is replaced first, so tag text such as [COMMENTS] or [SUMMARY] inside content
		// is replaced as well, while [DURATION] or [VIEWS] inside it is not.
		return content
			.replace("[CONTENT]", getContent())
			.replace("[COMMENTS]", getCommentsTagValue())
			.replace("[NBCOMMENTS]", String.valueOf(nbComments))
            .replace("[SUMMARY]", getSummary());
	}
	
	@Override
    public GBItemType getItemType()
    {
        return GBItemType.VIDEO;
    }

    private static String escapeJsString(String s) {
        // String.valueOf turns a null URL into the text "null" instead of throwing.
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || ".-_/:?=,%+~".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private String getCommentsTagValue() {
        // Only exactly 1 uses the singular template; 0 and every other count use the plural.
        String commentTagFormat = (nbComments != 1) ? Languages.getXComments() : Languages.getXComment();
        return commentTagFormat.replace("[X]", String.valueOf(nbComments));
    }

    public String getDisqusUrl() {
        return this.disqusUrl;
    }

    public String getDisqusIdentifier() {
        return this.disqusIdentifier;
    }

    // PARCELABLE
    public static final Parcelable.Creator<GBVideo> CREATOR = new Parcelable.Creator<GBVideo>()
    {
        @Override
        public GBVideo createFromParcel(Parcel in)
        {
            // Rebuilds the object through the protected Parcel constructor.
            return new GBVideo(in);
        }

        @Override
        public GBVideo[] newArray(int size)
        {
            return new GBVideo[size];
        }
    };
}
