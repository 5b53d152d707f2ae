/*
 * Holds a quantity, a location identifier string and an item number, filled by Gson from JSON and
 * passed as a Parcelable. sanitize gives 0 and "" for values missing from the JSON. The parcel
 * format is the quantity first, then the two strings.
 */
package com.zalnovo.sparc.imsbyod.domain.model.pick;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

public class WorkPick implements Parcelable, Sanitize {

    public static final Creator<WorkPick> CREATOR = new Creator<WorkPick>() {
        @Override
        public WorkPick createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public WorkPick[] newArray(int size) {
            return new WorkPick[size];
        }
    };

    @SerializedName("PickQty")
    private Integer mPickQty;

    @SerializedName("Sgln")
    private String mSgln;

    @SerializedName("ItemNumber")
    private String mItemNumber;

    @Override
    public void sanitize() {
        // Must run before writeToParcel when the JSON lacked "PickQty", since writeInt unboxes the
        // quantity.
        if (mPickQty == null) {
            mPickQty = 0;
        }

        if (mSgln == null) {
            mSgln = "";
        }

        if (mItemNumber == null) {
            mItemNumber = "";
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The order of quantity, identifier and item number must match the reads in
        // readFromParcel.
        dest.writeInt(mPickQty);
        dest.writeString(mSgln);
        dest.writeString(mItemNumber);
    }

    public static WorkPick readFromParcel(Parcel in) {
        WorkPick result = new WorkPick();

        result.mPickQty = in.readInt();
        result.mSgln = in.readString();
        result.mItemNumber = in.readString();

        return result;
    }

    //region Accessors
    public Integer getPickQty() {
        return mPickQty;
    }

    public String getSgln() {
        return mSgln;
    }

    public String getItemNumber() {
        return mItemNumber;
    }

    /**
     * The parameter has the same name as the field, so "this." is required; without it the
     * parameter would be assigned to itself and the field left unchanged.
     */
    public void setPickQty(Integer mPickQty) {
        this.mPickQty = mPickQty;
    }

    public void setSgln(String mSgln) {
        this.mSgln = mSgln;
    }

    public void setItemNumber(String mItemNumber) {
        this.mItemNumber = mItemNumber;
    }
    //endregion
}
