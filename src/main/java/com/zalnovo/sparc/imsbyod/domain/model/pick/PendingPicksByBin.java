/*
 * Describes one storage location by zone, aisle, bin, an identifier string, a formatted bin label
 * and an integer count, read from JSON through Gson and passed as a Parcelable. sanitize fills
 * null strings with "" and a null count with 0. formatToString joins zone, aisle and bin into one
 * display string. writeToParcel and readFromParcel share one field order. The count is written
 * with writeInt, so it must be non-null before parceling.
 */
package com.zalnovo.sparc.imsbyod.domain.model.pick;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

public class PendingPicksByBin implements Parcelable, Sanitize {
    public static final Creator<PendingPicksByBin> CREATOR = new Creator<PendingPicksByBin>() {
        @Override
        public PendingPicksByBin createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public PendingPicksByBin[] newArray(int size) {
            return new PendingPicksByBin[size];
        }
    };

    @SerializedName("Zone")
    private String mZone;

    @SerializedName("Aisle")
    private String mAisle;

    @SerializedName("Bin")
    private String mBin;

    @SerializedName("Sgln")
    private String mSgln;

    /**
     * The only numeric field; every other field is a string, and each string survives a Parcel
     * round trip even when null.
     */
    @SerializedName("PickCount")
    private Integer mPickCount;

    @SerializedName("FormattedBinNumber")
    private String mFormattedBinNumber;

    @Override
    public void sanitize() {
        // Absent JSON keys arrive as null; each field is defaulted on its own, so a partial object
        // keeps the values it has.
        if (mZone == null) {
            mZone = "";
        }

        if (mAisle == null) {
            mAisle = "";
        }

        if (mBin == null) {
            mBin = "";
        }

        if (mSgln == null) {
            mSgln = "";
        }

        if (mPickCount == null) {
            mPickCount = 0;
        }

        if (mFormattedBinNumber == null) {
            mFormattedBinNumber = "";
        }
    }

    /**
     * Format the object to a string
     *
     * @return Zone-Aisle-Bin
     */
    public String formatToString() {
        // Uses only zone, aisle and bin; the formatted bin number is not consulted. For example,
        // zone "B", aisle "07" and bin "3" give "B-07-3". A null part prints as "null" because %s
        // formats null that way, so calling sanitize first gives "B--3" instead when the aisle is
        // missing.
        return String.format("%s-%s-%s", mZone, mAisle, mBin);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Order is zone, aisle, bin, identifier, count, formatted number; readFromParcel depends
        // on exactly this sequence.
        dest.writeString(mZone);
        dest.writeString(mAisle);
        dest.writeString(mBin);
        dest.writeString(mSgln);
        // writeInt unboxes the count, so a null count throws NullPointerException here.
        dest.writeInt(mPickCount);
        dest.writeString(mFormattedBinNumber);
    }

    public static PendingPicksByBin readFromParcel(Parcel in) {
        PendingPicksByBin result = new PendingPicksByBin();

        result.mZone = in.readString();
        result.mAisle = in.readString();
        result.mBin = in.readString();
        result.mSgln = in.readString();
        // A primitive read and then boxed, so the count is never null after a round trip.
        result.mPickCount = in.readInt();
        result.mFormattedBinNumber = in.readString();

        return result;
    }

    //region Accessors
    public final String getZone() {
        return mZone;
    }

    public final void setZone(String zone) {
        mZone = zone;
    }

    public final String getAisle() {
        return mAisle;
    }

    public final void setAisle(String aisle) {
        mAisle = aisle;
    }

    public final String getBin() {
        return mBin;
    }

    public final void setBin(String bin) {
        mBin = bin;
    }

    public final String getSgln() {
        return mSgln;
    }

    public final void setSgln(String sgln) {
        mSgln = sgln;
    }

    public final Integer getPickCount() {
        return mPickCount;
    }

    public final void setPickCount(Integer pickCount) {
        mPickCount = pickCount;
    }

    public final String getFormattedBinNumber() {
        return mFormattedBinNumber;
    }

    public final void setFormattedBinNumber(String binNumber) {
        mFormattedBinNumber = binNumber;
    }
    //endregion
}
