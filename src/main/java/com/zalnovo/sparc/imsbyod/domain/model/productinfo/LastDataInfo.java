/*
 * One history entry holding a date, an adjustment, an end quantity and a modifier, all stored as
 * the strings that come from JSON. sanitize sets missing values to "", and the entry is parceled
 * in field order. It is the element type of GeneralHistory's lists, whose sanitize and parcel
 * methods call into this class once per entry.
 */
package com.zalnovo.sparc.imsbyod.domain.model.productinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

public class LastDataInfo implements Parcelable, Sanitize {
    public static final Creator<LastDataInfo> CREATOR = new Creator<LastDataInfo>() {
        @Override
        public LastDataInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public LastDataInfo[] newArray(int size) {
            return new LastDataInfo[size];
        }
    };

    @SerializedName("Date")
    private String mDate;

    @SerializedName("Adjustment")
    private String mAdjustment;

    /**
     * The JSON key "EndQuantity" fills this field. The value is kept as text, and nothing in this
     * class parses it as a number.
     */
    @SerializedName("EndQuantity")
    private String mEndQty;

    @SerializedName("ModifiedBy")
    private String mModifiedBy;

    @Override
    public final void sanitize() {
        // Every field is a string, so each missing value becomes "" and the method never throws on
        // a partially filled object.
        if (mDate == null) {
            mDate = "";
        }

        if (mAdjustment == null) {
            mAdjustment = "";
        }

        if (mEndQty == null) {
            mEndQty = "";
        }

        if (mModifiedBy == null) {
            mModifiedBy = "";
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Order is date, adjustment, end quantity, modifier; readFromParcel reads in this
        // sequence, and GeneralHistory relies on it through writeTypedList.
        dest.writeString(mDate);
        dest.writeString(mAdjustment);
        dest.writeString(mEndQty);
        dest.writeString(mModifiedBy);
    }

    /**
     * Called through CREATOR, which GeneralHistory passes to readTypedList for each element of its
     * lists.
     */
    public static LastDataInfo readFromParcel(Parcel in) {
        LastDataInfo result = new LastDataInfo();

        result.mDate = in.readString();
        result.mAdjustment = in.readString();
        result.mEndQty = in.readString();
        result.mModifiedBy = in.readString();

        return result;
    }

    //region Accessors
    public final String getDate() {
        return mDate;
    }

    public final void setDate(String date) {
        mDate = date;
    }

    public final String getAdjustment() {
        return mAdjustment;
    }

    public final void setAdjustment(String adjustment) {
        mAdjustment = adjustment;
    }

    public final String getEndQty() {
        return mEndQty;
    }

    public final void setEndQty(String endQty) {
        mEndQty = endQty;
    }

    public final String getModifiedBy() {
        return mModifiedBy;
    }

    public final void setModifiedBy(String modifiedBy) {
        mModifiedBy = modifiedBy;
    }
    //endregion
}
