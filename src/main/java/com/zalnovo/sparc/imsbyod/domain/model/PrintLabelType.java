/*
 * Pairs a label code with its description, which Gson maps from the JSON keys Code and
 * Description, and carries both across an Android Parcel. sanitize turns a null code or
 * description into an empty string, and readFromParcel calls it, so an instance restored from a
 * parcel never holds null fields. Instances built by Gson or through the setters can hold nulls
 * until sanitize is called.
 */
package com.zalnovo.sparc.imsbyod.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PrintLabelType implements Parcelable, Sanitize {

    @SerializedName("Code")
    private String mCode;

    @SerializedName("Description")
    private String mDescription;

    public PrintLabelType() { }

    @Override
    public final void sanitize() {
        if (mCode == null) {
            mCode = "";
        }

        if (mDescription == null) {
            mDescription = "";
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mCode);
        dest.writeString(this.mDescription);
    }

    public static final Parcelable.Creator<PrintLabelType> CREATOR = new Parcelable.Creator<PrintLabelType>() {
        @Override
        public PrintLabelType createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public PrintLabelType[] newArray(int size) {
            return new PrintLabelType[size];
        }
    };

    public static PrintLabelType readFromParcel(Parcel in) {
        PrintLabelType result = new PrintLabelType();
        result.mCode = in.readString();
        result.mDescription = in.readString();
        // Runs after both reads, so strings that were written as null come back as "".
        result.sanitize();
        return result;
    }

    public String getCode() {
        return this.mCode;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public void setCode(String code) {
        this.mCode = code;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }
}
