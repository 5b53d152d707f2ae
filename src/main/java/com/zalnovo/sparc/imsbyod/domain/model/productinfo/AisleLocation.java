/*
 * Wraps one aisle string read from the JSON key "Aisle" and passed as a Parcelable. sanitize turns
 * a null aisle into "", and a Parcel round trip returns the value as written, including null.
 */
package com.zalnovo.sparc.imsbyod.domain.model.productinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

public class AisleLocation implements Parcelable, Sanitize {
    public static final Creator<AisleLocation> CREATOR = new Creator<AisleLocation>() {
        @Override
        public AisleLocation createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public AisleLocation[] newArray(int size) {
            return new AisleLocation[size];
        }
    };

    @SerializedName("Aisle")
    private String mAisle;

    /**
     * Declared final, so subclasses cannot change how the missing aisle is defaulted.
     */
    @Override
    public final void sanitize() {
        if (mAisle == null) {
            mAisle = "";
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The parcel holds exactly one string, and readFromParcel reads exactly one back.
        dest.writeString(mAisle);
    }

    public static AisleLocation readFromParcel(Parcel in) {
        AisleLocation result = new AisleLocation();

        result.mAisle = in.readString();

        return result;
    }

    //region Accessors
    public final String getAisle() {
        return mAisle;
    }

    public final void setAisle(String aisle) {
        mAisle = aisle;
    }
    //endregion
}
