/*
 * Holds two integer quantities and three item strings, filled by Gson from the JSON keys named in
 * the annotations and passed between Android components as a Parcelable. sanitize replaces values
 * missing from the JSON with 0 or "". writeToParcel writes the fields in a fixed order, and
 * readFromParcel must read them back in that same order. Both quantities are written with
 * writeInt, which unboxes them, so they must be non-null before parceling, either through sanitize
 * or through the setters.
 */
package com.zalnovo.sparc.imsbyod.domain.model.pick;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

public class PendingPicks implements Parcelable, Sanitize {
    /**
     * Android looks up this static field to rebuild instances from a Parcel; it delegates to
     * readFromParcel so the read order lives in one place.
     */
    public static final Creator<PendingPicks> CREATOR = new Creator<PendingPicks>() {
        @Override
        public PendingPicks createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public PendingPicks[] newArray(int size) {
            return new PendingPicks[size];
        }
    };

    @SerializedName("PickQty")
    private Integer mPickQty;

    /**
     * The JSON key "BinQty" fills the field named for a suggested quantity, so the wire name and
     * the Java name differ here.
     */
    @SerializedName("BinQty")
    private Integer mSuggestedPickQty;

    @SerializedName("GTIN")
    private String mGTIN;

    @SerializedName("ItemNumber")
    private String mItemNumber;

    @SerializedName("ItemName")
    private String mItemName;

    @Override
    public void sanitize() {
        // Gson leaves absent keys null, so each field is checked separately: present values are
        // kept and only missing ones get the default.
        if (mPickQty == null) {
            mPickQty = 0;
        }

        if (mSuggestedPickQty == null) {
            mSuggestedPickQty = 0;
        }

        if (mGTIN == null) {
            mGTIN = "";
        }

        if (mItemNumber == null) {
            mItemNumber = "";
        }

        if (mItemName == null) {
            mItemName = "";
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Unboxing a null quantity here throws NullPointerException. The five writes must stay in
        // the same order as the reads in readFromParcel, or values land in the wrong fields.
        dest.writeInt(mPickQty);
        dest.writeInt(mSuggestedPickQty);
        dest.writeString(mGTIN);
        dest.writeString(mItemNumber);
        dest.writeString(mItemName);
    }

    public static PendingPicks readFromParcel(Parcel in) {
        PendingPicks result = new PendingPicks();

        // readInt returns a primitive that is boxed on assignment, so both quantities come back
        // non-null, while the strings come back null if null was written.
        result.mPickQty = in.readInt();
        result.mSuggestedPickQty = in.readInt();
        result.mGTIN = in.readString();
        result.mItemNumber = in.readString();
        result.mItemName = in.readString();

        return result;
    }

    //region Accessors
    public final Integer getPickQty() {
        return mPickQty;
    }

    public final void setPickQty(Integer pickQty) {
        mPickQty = pickQty;
    }

    public final Integer getSuggestedPickQty() {
        return mSuggestedPickQty;
    }

    public final void setSuggestedPickQty(Integer suggestedPickQty) {
        mSuggestedPickQty = suggestedPickQty;
    }

    public final String getGTIN() {
        return mGTIN;
    }

    public final void setGTIN(String gTIN) {
        mGTIN = gTIN;
    }

    public final String getItemNumber() {
        return mItemNumber;
    }

    public final void setItemNumber(String itemNumber) {
        mItemNumber = itemNumber;
    }

    public final String getItemName() {
        return mItemName;
    }

    public final void setItemName(String itemName) {
        mItemName = itemName;
    }
    //endregion
}
