/*
 * Holds one product record that Gson fills from the JSON keys named in the @SerializedName
 * annotations, and that Android can pass between components as a Parcelable. sanitize replaces
 * each null field with a default and recurses into the five nested lists, so getters and the
 * parcel code can treat every field as non-null. writeToParcel sanitizes and then writes the
 * fields in a fixed order. readFromParcel, reached through CREATOR, reads them back in that same
 * order and sanitizes the result. A new field must be written and read at the same position in
 * both methods, or every later value is read from the wrong bytes.
 */
package com.zalnovo.sparc.imsbyod.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.AisleLocation;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.BackRoom;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.ProductInventory;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.ProductLocation;
import com.zalnovo.sparc.imsbyod.domain.model.productinfo.ProductXRef;

import java.util.ArrayList;
import java.util.List;

public class ProductInformation implements Parcelable, Sanitize
{
    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to readFromParcel, which
     * also sanitizes the rebuilt object.
     */
    public static final Creator<ProductInformation> CREATOR = new Creator<ProductInformation>() {
        @Override
        public ProductInformation createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public ProductInformation[] newArray(int size) {
            return new ProductInformation[size];
        }
    };
    
    @SerializedName("GTIN")
    private String mGTIN;
    @SerializedName("ItemNumber")
    private String mItemNumber;
    @SerializedName("Description")
    private String mDescription;
    @SerializedName("Price")
    private Double mPrice;
    @SerializedName("PriceCurrencyCode")
    private String mPriceCurrencyCode;
    @SerializedName("DepartmentId")
    private Integer mDepartmentId;
    @SerializedName("CrossReferenceInfo")
    private Boolean mCrossReferenceInfo;
    @SerializedName("FeatureIndicator")
    private Boolean mFeatureIndicator;
    @SerializedName("OnHandQuantity")
    private Double mOnHandQuantity;
    @SerializedName("Inventory")
    private List<ProductInventory> mInventory;
    @SerializedName("Locations")
    private List<ProductLocation> mLocations;
    @SerializedName("CrossReferenceChain")
    private List<ProductXRef> mCrossReferenceChain;
    @SerializedName("BackroomLocations")
    private List<BackRoom> mBackRoom;
    @SerializedName("AisleLocations")
    private List<AisleLocation> mAisleLocations;
    @SerializedName("BackroomQuantity")
    private Integer mBackroomQuantity;
    @SerializedName("OscaScore")
    private String mOscaScore;
    
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // This must come first: writeDouble and writeInt take primitives, so a null mPrice,
        // mDepartmentId, mOnHandQuantity or mBackroomQuantity would be unboxed and throw
        // NullPointerException.
        sanitize();
        dest.writeString(mGTIN);
        dest.writeString(mItemNumber);
        dest.writeString(mDescription);
        dest.writeDouble(mPrice);
        dest.writeString(mPriceCurrencyCode);
        dest.writeInt(mDepartmentId);
        // Booleans are stored as ints, 1 for true and 0 for false; Boolean.TRUE.equals also maps
        // null to 0.
        dest.writeInt(Boolean.TRUE.equals(mCrossReferenceInfo)  ? 1 : 0);
        dest.writeInt(Boolean.TRUE.equals(mFeatureIndicator)  ? 1 : 0);
        dest.writeDouble(mOnHandQuantity);
        // Each list is written as a length followed by its elements' own writeToParcel output, so
        // the reader must use the matching element CREATOR in the same order.
        dest.writeTypedList(mInventory);
        dest.writeTypedList(mLocations);
        dest.writeTypedList(mCrossReferenceChain);
        dest.writeTypedList(mBackRoom);
        dest.writeTypedList(mAisleLocations);
        dest.writeInt(mBackroomQuantity);
        dest.writeString(mOscaScore);
    }
    /**
     * Reads values in exactly the order writeToParcel wrote them. If either method is reordered,
     * every later field shifts; swapping the GTIN and item number reads, for example, would
     * silently exchange the two strings.
     */
    public static ProductInformation readFromParcel(Parcel in) {
        ProductInformation result = new ProductInformation();
        result.mGTIN = in.readString();
        result.mItemNumber = in.readString();
        result.mDescription = in.readString();
        result.mPrice = in.readDouble();
        result.mPriceCurrencyCode = in.readString();
        result.mDepartmentId = in.readInt();
        // Only the value 1 maps to true; 0 or any other int gives false.
        result.mCrossReferenceInfo = (in.readInt() == 1) ? true : false;
        result.mFeatureIndicator = (in.readInt() == 1) ? true : false;
        result.mOnHandQuantity = in.readDouble();
        // readTypedList fills an existing list rather than returning one, so each list is created
        // empty just before it is read.
        result.mInventory = new ArrayList<>();
        in.readTypedList(result.mInventory, ProductInventory.CREATOR);
        result.mLocations = new ArrayList<>();
        in.readTypedList(result.mLocations, ProductLocation.CREATOR);
        result.mCrossReferenceChain = new ArrayList<>();
        in.readTypedList(result.mCrossReferenceChain, ProductXRef.CREATOR);
        result.mBackRoom = new ArrayList<>();
        in.readTypedList(result.mBackRoom, BackRoom.CREATOR);
        result.mAisleLocations = new ArrayList<>();
        in.readTypedList(result.mAisleLocations, AisleLocation.CREATOR);
        result.mBackroomQuantity = in.readInt();
        result.mOscaScore = in.readString();
        // Repeats the null-to-default pass on the rebuilt object and on every element of its
        // lists.
        result.sanitize();
        return result;
    }

    /**
     * Only nulls are replaced, so values already set are kept and a second call changes nothing.
     * Each list is made non-null before its loop iterates it, which is why every null check comes
     * before the matching loop.
     */
    @Override
    public final void sanitize() {
        //Sanitize all the data. This ensures that none of the data will be null values
        //when parsing data from JSON or from Parcel.
        if (mGTIN == null)
            mGTIN = "";
        if (mItemNumber == null)
            mItemNumber = "";
        if (mDescription == null)
            mDescription = "";
        if (mPrice == null)
            mPrice = 0.0;
        // Unlike the other strings, a missing currency code becomes USD rather than empty, so a
        // default price of 0.0 is still paired with a currency.
        if (mPriceCurrencyCode == null)
            mPriceCurrencyCode = "USD";
        if (mDepartmentId == null)
            mDepartmentId = 0;
        if (mCrossReferenceInfo == null)
            mCrossReferenceInfo = false;
        if (mFeatureIndicator == null)
            mFeatureIndicator = false;
        if (mOnHandQuantity == null)
            mOnHandQuantity = 0.0;
        if (mInventory == null)
            mInventory = new ArrayList<>();
        // Nested elements are sanitized through the same Sanitize interface, so defaults apply at
        // every level.
        for (ProductInventory inv : mInventory)
            inv.sanitize();
        if (mLocations == null)
            mLocations = new ArrayList<>();
        for (ProductLocation loc : mLocations)
            loc.sanitize();
        if (mCrossReferenceChain == null)
            mCrossReferenceChain = new ArrayList<>();
        for (ProductXRef ref : mCrossReferenceChain)
            ref.sanitize();
        if (mBackRoom == null)
            mBackRoom = new ArrayList<>();
        for (BackRoom ref : mBackRoom)
            ref.sanitize();
        if (mAisleLocations == null)
            mAisleLocations = new ArrayList<>();
        for (AisleLocation ref : mAisleLocations)
            ref.sanitize();
        if (mBackroomQuantity == null)
            mBackroomQuantity = 0;
        if (mOscaScore == null)
            mOscaScore = "";
    }
    
    /**
     * Getters return fields directly. Values are non-null only after sanitize has run, and the
     * list getters hand out the internal lists, so changes made through them alter this object.
     */
    public final String getGTIN() {
        return mGTIN;
    }
    public final String getItemNumber() {
        return mItemNumber;
    }
    public final String getDescription() {
        return mDescription;
    }
    
    public final Double getPrice() {
        return mPrice;
    }
    
    public final String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public final Integer getDepartmentId() {
        return mDepartmentId;
    }

    public final Boolean getCrossReferenceInfo() {
        return mCrossReferenceInfo;
    }

    public final Boolean getFeatureIndicator() {
        return mFeatureIndicator;
    }

    public final Double getOnHandQuantity() {
        return mOnHandQuantity;
    }

    public final List<ProductInventory> getInventory() {
        return mInventory;
    }

    public final List<ProductLocation> getLocations() {
        return mLocations;
    }

    public final List<ProductXRef> getCrossReferenceChain() {
        return mCrossReferenceChain;
    }

    public final List<BackRoom> getBackRoom() {
        return mBackRoom;
    }

    public final List<AisleLocation> getAisleLocations() {
        return mAisleLocations;
    }

    public final Integer getBackroomQty() {
        return mBackroomQuantity;
    }

    public final String getOscaScore() {
        return mOscaScore;
    }

    /**
     * Accepts null; a later sanitize or writeToParcel turns it into an empty string.
     */
    public final void setGTIN(String gTIN) {
        mGTIN = gTIN;
    }
}
