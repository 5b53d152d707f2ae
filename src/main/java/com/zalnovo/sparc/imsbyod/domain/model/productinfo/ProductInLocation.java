/*
 * Wraps a single GTIN string read from the JSON key "GTIN" and parcels it as one string; sanitize
 * turns a null GTIN into "".
 */
package com.zalnovo.sparc.imsbyod.domain.model.productinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

public class ProductInLocation implements Parcelable, Sanitize {
    public static final Creator<ProductInLocation> CREATOR = new Creator<ProductInLocation>() {
        @Override
        public ProductInLocation createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public ProductInLocation[] newArray(int size) {
            return new ProductInLocation[size];
        }
    };

    @SerializedName("GTIN")
    private String mGTIN;

    /**
     * Unlike the sanitize methods declared final elsewhere in this package, this one is not final,
     * so a subclass may override it.
     */
    @Override
    public void sanitize() {
        if (mGTIN == null) {
            mGTIN = "";
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // One string written, matched by the single readString in readFromParcel; a null GTIN
        // round-trips as null.
        dest.writeString(mGTIN);
    }

    public static ProductInLocation readFromParcel(Parcel in) {
        ProductInLocation result = new ProductInLocation();

        result.mGTIN = in.readString();

        return result;
    }

    //region Accessors
    public final String getGTIN() {
        return mGTIN;
    }

    public final void setGTIN(String gTIN) {
        mGTIN = gTIN;
    }
    //endregion
}
