/*
 * A sound item model that extends GBItem and is filled from a JSON object. It holds comment links,
 * purchase and stream URLs, thumbnails, discussion ids and a list of photos. The JSON constructor
 * reads every key as optional with a default. getFromParcel and writeToParcel move the same fields
 * in one fixed order, after the superclass's own fields. formatSubtitle picks a subtitle template
 * and then passes it through replaceTagsInString. The thumbnail getters fall back along a chain
 * from original to large to the plain thumbnail.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBSound extends GBItem
{
	// DATA
	private boolean commentsEnabled;
	private String commentsUrl;
	private String commentsPostUrl;
	private String content;
	private String downloadUrl;
	private int length;
	private int nbFavoritings;
	private int nbcomments;
	private String purchaseUrl;
	private String purchaseUrlAndroid;
	private String streamUrl;
	private String summary;
	private String thumbnail;
	private String smallThumbnail;
    private String largeThumbnail;
    private String originalThumbnail;
    private String disqusUrl;
    private String disqusIdentifier;
    private List<GBItemPhoto> images;

	
	
	/********************************************************************************
	* METHODS
	********************************************************************************/
	
	/**
	 * Constructs a new GBSound object from JSON Object
	 * @param o a JSON Object corresponding to a GBSound object
	 */
	public GBSound(JSONObject o)
	{
		super(o);

        // The opt getters never throw on a missing key: booleans default to false, ints to 0, and
        // the optString calls with a null fallback give null.
        commentsEnabled = o.optBoolean("commentsEnabled");
        commentsUrl = o.optString("commentsUrl", null);
        commentsPostUrl = o.optString("commentsPostUrl", null);
        // content and summary default to "" rather than null, because replaceTagsInString and
        // writeToParcel (content.getBytes) use them directly.
        content = o.optString("content", "");
        downloadUrl = o.optString("downloadUrl", null);
        length = o.optInt("length");
        nbFavoritings = o.optInt("nbFavoritings");
        nbcomments = o.optInt("nbcomments");
        purchaseUrl = o.optString("purchaseUrl", null);
        purchaseUrlAndroid = o.optString("purchaseUrlAndroid", null);
        streamUrl = o.optString("streamUrl", null);
        summary = o.optString("summary", "");
        thumbnail = o.optString("thumbnail", null);
        smallThumbnail = o.optString("smallThumbnail", null);
        largeThumbnail = o.optString("largeThumbnail", null);
        originalThumbnail = o.optString("originalThumbnail", null);
        // With no fallback, optString gives "" for a missing key, so these two are never null when
        // built from JSON.
        disqusUrl = o.optString("disqusUrl");
        disqusIdentifier = o.optString("disqusIdentifier");

        // Initialize the array of images
        images = new ArrayList<GBItemPhoto>();

        // Array entries that are not objects are skipped; an object with no url or id is still
        // added, with that value null.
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


    /**
     * Reads nothing itself and hands the whole Parcel to the GBItem Parcel constructor.
     */
    protected GBSound(Parcel in) {
        super(in);
    }

    // Parcelable
    @Override
    public void getFromParcel(Parcel in)
    {
        // Superclass fields come first, and every read below must match writeToParcel one for one;
        // one step out of order shifts all later fields.
        super.getFromParcel(in);

        commentsEnabled = (in.readByte() == 1);
        commentsUrl = in.readString();
        commentsPostUrl = in.readString();

        // content is sent as a length prefix plus raw bytes, mirroring writeToParcel; the array
        // must have exactly the written size, and new String uses the same default charset as
        // getBytes.
        int size = in.readInt();
        byte[] b = new byte[size];
        in.readByteArray(b);
        content = new String(b);

        downloadUrl = in.readString();
        length = in.readInt();
        nbFavoritings = in.readInt();
        nbcomments = in.readInt();
        purchaseUrl = in.readString();
        purchaseUrlAndroid = in.readString();
        streamUrl = in.readString();
        summary = in.readString();
        thumbnail = in.readString();
        smallThumbnail = in.readString();
        largeThumbnail = in.readString();
        originalThumbnail = in.readString();
        disqusUrl = in.readString();
        disqusIdentifier = in.readString();

        // A null list is replaced with an empty one so getImages does not return null after
        // unparcelling.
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

        // The boolean is sent as one byte, 1 or 0, and read back by comparing to 1.
        dest.writeByte((byte) (commentsEnabled?1:0));

        dest.writeString(commentsUrl);
        dest.writeString(commentsPostUrl);

        // content must be non-null here; the JSON constructor makes sure of this by defaulting it
        // to "".
        byte[] b = content.getBytes();
        dest.writeInt(b.length);
        dest.writeByteArray(b);

        dest.writeString(downloadUrl);
        dest.writeInt(length);
        dest.writeInt(nbFavoritings);
        dest.writeInt(nbcomments);
        dest.writeString(purchaseUrl);
        dest.writeString(purchaseUrlAndroid);
        dest.writeString(streamUrl);
        dest.writeString(summary);
        dest.writeString(thumbnail);
        dest.writeString(smallThumbnail);
        dest.writeString(largeThumbnail);
        dest.writeString(originalThumbnail);
        dest.writeString(disqusUrl);
        dest.writeString(disqusIdentifier);
        dest.writeTypedList(images);

    }


	public String formatSubtitle(String sectionId)
	{
		// Asks Settings for the section's subtitle format, passing the general sound format
		// setting as the second argument.
		String subtitleFormat = Settings.getGbsettingsSectionsInfoscontenttype(sectionId, Settings.getGbsettingsSoundinfoscontenttype());

		// When Settings gives no format, the localized default sound subtitle is used.
		if(subtitleFormat == null)
		{
			subtitleFormat = Languages.getSoundSubtitle();
		}
		
		return replaceTagsInString(subtitleFormat);
	}
	
	@Override
	public String replaceTagsInString(String s)
	{
		// [CONTENT] and [SUMMARY] are filled in before the superclass runs, so any tag text inside
		// content or summary also goes through the superclass's replacements.
		return super.replaceTagsInString(
			s	.replace("[CONTENT]", getContent())
				.replace("[SUMMARY]", getSummary())
		);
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

	public String getDownloadUrl()
    {
		return downloadUrl;
	}


	public String getPurchaseUrl()
    {
        // The Android-specific link wins whenever Utils.isStringValid accepts it; otherwise the
        // generic purchaseUrl is returned, which may be null.
        return Utils.isStringValid(purchaseUrlAndroid) ? purchaseUrlAndroid : purchaseUrl;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getSummary() {
		return summary;
	}

	public String getThumbnail() {
		return thumbnail;
	}

    public String getLargeThumbnail() {
        // Only null triggers the fallback, so an empty largeThumbnail is returned as it is.
        return largeThumbnail != null ? largeThumbnail : getThumbnail();
    }

    public String getSmallThumbnail() {
        return smallThumbnail;
    }

    public String getOriginalThumbnail() {
        // Example: with only thumbnail set, the chain goes original to large to thumbnail and
        // returns thumbnail.
        return originalThumbnail != null ? originalThumbnail : getLargeThumbnail();
    }

    @Override
    public GBItemType getItemType()
    {
        return GBItemType.SOUND;
    }

    public String getDisqusUrl()
    {
        return this.disqusUrl;
    }

    public String getDisqusIdentifier()
    {
        return this.disqusIdentifier;
    }

    public List<GBItemPhoto> getImages() {
        return images;
    }

    // PARCELABLE
    public static final Parcelable.Creator<GBSound> CREATOR = new Parcelable.Creator<GBSound>()
    {
        @Override
        public GBSound createFromParcel(Parcel in)
        {
            // Rebuilds the object through the protected Parcel constructor.
            return new GBSound(in);
        }

        @Override
        public GBSound[] newArray(int size)
        {
            return new GBSound[size];
        }
    };
}
