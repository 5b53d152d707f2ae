/*
 * Wraps one bin string read from the JSON key "Bin" and passed as a Parcelable. sanitize turns a
 * null bin into "", and a Parcel round trip returns the value as written, including null.
 */
package com.zalnovo.sparc.imsbyod.domain.model.productinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

public class BackRoom implements Parcelable, Sanitize {
    public static final Creator<BackRoom> CREATOR = new Creator<BackRoom>() {
        @Override
        public BackRoom createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public BackRoom[] newArray(int size) {
            return new BackRoom[size];
        }
    };

    @SerializedName("Bin")
    private String mBin;

    @Override
    public final void sanitize() {
        // Gson leaves the field null when "Bin" is absent; this is the only field that needs a
        // default.
        if (mBin == null) {
            mBin = "";
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // A single string, matched by the single readString in readFromParcel.
        dest.writeString(mBin);
    }

    public static BackRoom readFromParcel(Parcel in) {
        BackRoom result = new BackRoom();

        result.mBin = in.readString();

        return result;
    }

    //region Accessors
    public final String getBin() {
        return mBin;
    }

    public final void setBin(String bin) {
        mBin = bin;
    }
    //endregion
}
