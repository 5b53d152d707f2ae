/*
 * Holds a product's GTIN and two description strings, filled by Gson and parceled between Android
 * components. All three fields are strings, so writeToParcel accepts nulls, and a round trip
 * through a Parcel keeps a null as null. sanitize turns nulls into "" for callers that need
 * non-null text.
 */
package com.zalnovo.sparc.imsbyod.domain.model.pick;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

public class ProductsInLocation implements Parcelable, Sanitize {
    public static final Creator<ProductsInLocation> CREATOR = new Creator<ProductsInLocation>() {
        @Override
        public ProductsInLocation createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public ProductsInLocation[] newArray(int size) {
            return new ProductsInLocation[size];
        }
    };

    @SerializedName("GTIN")
    private String mGTIN;

    @SerializedName("PrimaryDescription")
    private String mPrimaryDescription;

    @SerializedName("SecondaryDescription")
    private String mSecondaryDescription;

    @Override
    public void sanitize() {
        // Each check is independent, so a partial JSON object keeps its present values and only
        // the missing ones become "".
        if (mGTIN == null) {
            mGTIN = "";
        }
        if (mPrimaryDescription == null) {
            mPrimaryDescription = "";
        }
        if (mSecondaryDescription == null) {
            mSecondaryDescription = "";
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Writes GTIN, then primary description, then secondary description; readFromParcel reads
        // in this same order.
        dest.writeString(mGTIN);
        dest.writeString(mPrimaryDescription);
        dest.writeString(mSecondaryDescription);
    }

    /**
     * Builds the object through the no-argument constructor and assigns fields directly; sanitize
     * is not applied, so nulls written to the parcel stay null.
     */
    public static ProductsInLocation readFromParcel(Parcel in) {
        ProductsInLocation result = new ProductsInLocation();

        result.mGTIN = in.readString();
        result.mPrimaryDescription = in.readString();
        result.mSecondaryDescription = in.readString();

        return result;
    }

    //region accessors
    public final String getGTIN() {
        return mGTIN;
    }

    public final void setGTIN(String gTIN) {
        mGTIN = gTIN;
    }

    public final String getPrimaryDescription() {
        return mPrimaryDescription;
    }

    public final void setPrimaryDescription(String primaryDescription) {
        mPrimaryDescription = primaryDescription;
    }

    public final String getSecondaryDescription() {
        return mSecondaryDescription;
    }

    public final void setSecondaryDescription(String secondaryDescription) {
        mSecondaryDescription = secondaryDescription;
    }
    //endregion
}
