/*
 * Holds one push-notification subscription for a section and optional sub-section, read from JSON
 * and carried between Android components through a Parcel. The Parcel constructor reads the five
 * fields in the same order writeToParcel writes them. The enabled flag is local state: it is not
 * read from JSON, starts true and is changed only through setIsEnabled.
 */
package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class GBPushSetting implements Parcelable,Serializable{

    private String mId;
    private boolean mIsActive;
    private String mSectionId;
    private String mSubSectionId;

    /**
     * Starts true for objects built from JSON; the Parcel constructor replaces it with the written
     * value.
     */
    private boolean mIsEnabled = true;

    protected GBPushSetting(Parcel in) {
        mId = in.readString();
        mIsActive = in.readByte() == 1;
        mSectionId = in.readString();
        mSubSectionId = in.readString();
        mIsEnabled = in.readByte() == 1;
    }

    public GBPushSetting(JSONObject itemJo){
        mId = itemJo.optString("id");
        mIsActive = itemJo.optBoolean("is_active");
        mSectionId = itemJo.optString("section_id");
        // isNull is true for both a missing key and a JSON null, so in either case the sub-section
        // id stays null instead of becoming text.
        if (!itemJo.isNull("sub_section_real_id")){
            mSubSectionId = itemJo.optString("sub_section_real_id");
        }
    }

    public static final Creator<GBPushSetting> CREATOR = new Creator<GBPushSetting>() {
        @Override
        public GBPushSetting createFromParcel(Parcel in) {
            return new GBPushSetting(in);
        }

        @Override
        public GBPushSetting[] newArray(int size) {
            return new GBPushSetting[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeByte((byte) (mIsActive ? 1:0));
        dest.writeString(mSectionId);
        // May write null when no sub-section was set; readString then restores null on the other
        // side.
        dest.writeString(mSubSectionId);
        dest.writeByte((byte) (mIsEnabled ? 1:0));
    }

    public String getId() {
        return mId;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public String getSectionId() {
        return mSectionId;
    }

    public String getSubSectionId() {
        return mSubSectionId;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void setIsEnabled(boolean mIsEnabled) {
        this.mIsEnabled = mIsEnabled;
    }

}
