/*
 * Holds a value string and a location string from JSON and passes them as a Parcelable. Unlike the
 * other classes here, writeToParcel calls sanitize first, so parceling replaces null fields with
 * "" in the source object itself. A copy read back from that parcel therefore contains no nulls.
 */
package com.zalnovo.sparc.imsbyod.domain.model.productinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

public class ProductInventory implements Parcelable, Sanitize {
    public static final Creator<ProductInventory> CREATOR = new Creator<ProductInventory>() {
        @Override
        public ProductInventory createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public ProductInventory[] newArray(int size) {
            return new ProductInventory[size];
        }
    };

    @SerializedName("Value")
    private String mValue;

    @SerializedName("Location")
    private String mLocation;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Changes this object as a side effect: after a write, getters return "" where they
        // returned null before.
        sanitize();

        dest.writeString(mValue);
        dest.writeString(mLocation);
    }

    /**
     * Does not call sanitize itself; the strings are non-null only because writeToParcel sanitized
     * them before writing.
     */
    public static ProductInventory readFromParcel(Parcel in) {
        ProductInventory result = new ProductInventory();

        result.mValue = in.readString();
        result.mLocation = in.readString();

        return result;
    }

    @Override
    public final void sanitize() {
        // Also reached from writeToParcel, so it must stay free of side effects beyond filling in
        // the defaults.
        if (mValue == null) {
            mValue = "";
        }

        if (mLocation == null) {
            mLocation = "";
        }
    }

    //region Accessors
    public final String getValue() {
        return mValue;
    }

    public final void setValue(String value) {
        mValue = value;
    }

    public final String getLocation() {
        return mLocation;
    }

    public final void setLocation(String location) {
        mLocation = location;
    }
    //endregion
}
