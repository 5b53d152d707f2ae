/*
 * Describes one label print request: item identifiers, quantity, label format, printer and
 * optional modular placement. Gson maps the fields to the JSON keys named in the SerializedName
 * annotations. The four-argument constructor fills the core fields with a quantity of 1 and leaves
 * the modular fields null until their setters are called. writeToParcel and readFromParcel move
 * all eight fields in the same fixed order and apply no defaults, so null strings stay null.
 */
package com.zalnovo.sparc.imsbyod.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Print implements Parcelable {

    /**
     * Gson uses these annotated names, not the field names, for JSON. Renaming a field leaves the
     * JSON unchanged, but changing an annotation changes the keys.
     */
    @SerializedName("GTIN")
    private String mGtin;

    @SerializedName("ItemNumber")
    private String mItemNumber;

    @SerializedName("Quantity")
    private int mQuantity;

    @SerializedName("LabelFormat")
    private String mLabelFormat;

    @SerializedName("PrinterId")
    private String mPrinterId;

    @SerializedName("ModularCategory")
    private String mModularCategory;

    @SerializedName("ModularSection")
    private String mModularSection;

    @SerializedName("ModularPosition")
    private String mModularPosition;


    /**
     * Leaves every field at its default value; readFromParcel fills them in afterward.
     */
    public Print() { }

    public Print(String labelFormat, String printerId, String gtin, String itemNumber) {
        this.mGtin = gtin;
        this.mItemNumber = itemNumber;
        // Starts the quantity at 1; setmQuantity can change it later.
        this.mQuantity = 1;
        this.mLabelFormat = labelFormat;
        this.mPrinterId = printerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mGtin);
        dest.writeString(this.mItemNumber);
        dest.writeInt(this.mQuantity);
        dest.writeString(this.mLabelFormat);
        dest.writeString(this.mPrinterId);
        dest.writeString(this.mModularCategory);
        dest.writeString(this.mModularSection);
        dest.writeString(this.mModularPosition);
    }

    public static final Parcelable.Creator<Print> CREATOR = new Parcelable.Creator<Print>() {
        @Override
        public Print createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Print[] newArray(int size) {
            return new Print[size];
        }
    };

    public static Print readFromParcel(Parcel in) {
        Print result = new Print();
        // Fields are read in exactly the order writeToParcel writes them. Adding a field to only
        // one of the two methods shifts every later value.
        result.mGtin = in.readString();
        result.mItemNumber = in.readString();
        result.mQuantity = in.readInt();
        result.mLabelFormat = in.readString();
        result.mPrinterId = in.readString();
        result.mModularCategory = in.readString();
        result.mModularSection = in.readString();
        result.mModularPosition = in.readString();
        return result;
    }

    public final String getModularCategory() {
        return mModularCategory;
    }

    public final void setModularCategory(final String modularCategory) {
        this.mModularCategory = modularCategory;
    }

    public final String getModularSection() {
        return mModularSection;
    }

    public final void setModularSection(final String modularSection) {
        this.mModularSection = modularSection;
    }

    public final String getModularPosition() {
        return mModularPosition;
    }

    public final void setModularPosition(final String modularPosition) {
        this.mModularPosition = modularPosition;
    }

    public final String getmGtin() {
        return mGtin;
    }

    public final void setmGtin(String mGtin) {
        this.mGtin = mGtin;
    }

    public final String getmItemNumber() {
        return mItemNumber;
    }

    public final void setmItemNumber(String mItemNumber) {
        this.mItemNumber = mItemNumber;
    }

    public final int getmQuantity() {
        return mQuantity;
    }

    public final void setmQuantity(int mQuantity) {
        this.mQuantity = mQuantity;
    }

    public final String getmLabelFormat() {
        return mLabelFormat;
    }

    public final void setmLabelFormat(String mLabelFormat) {
        this.mLabelFormat = mLabelFormat;
    }

    public final String getmPrinterId() {
        return mPrinterId;
    }

    public final void setmPrinterId(String mPrinterId) {
        this.mPrinterId = mPrinterId;
    }
}
