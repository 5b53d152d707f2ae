/*
 * Carries one item's number, GTIN, description and two on-hand quantities between JSON, through
 * Gson field names, and Android parcels. sanitize replaces null fields with empty strings or zero.
 * writeToParcel and readFromParcel must handle the fields in the same order, and the Integer
 * fields must be non-null before writing.
 */
package com.zalnovo.sparc.imsbyod.domain.model.onhand;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

public class CreatePendingRequest implements Parcelable, Sanitize
{

    /**
     * Lets Android rebuild instances from a parcel by handing off to readFromParcel, so that
     * method must stay in step with writeToParcel.
     */
    public static final Parcelable.Creator<CreatePendingRequest> CREATOR =
            new Parcelable.Creator<CreatePendingRequest>()
            {
                public CreatePendingRequest createFromParcel(Parcel in)
                {
                    return readFromParcel(in);
                }

                public CreatePendingRequest[] newArray(int size)
                {
                    return new CreatePendingRequest[size];
                }
            };

    @SerializedName("ItemNumber")
    private String mItemNumber;

    @SerializedName("SuggestedQOH")
    private Integer mSuggestedQty; // Pending Qty

    @SerializedName("CurrentQOH")
    private Integer mCurrentQty;

    @SerializedName("GTIN")
    private String mGtin;

    @SerializedName("Description")
    private String mDescription;


    /**
     * Fills defaults for fields Gson left null because their keys were missing; for example a
     * response without CurrentQOH ends with mCurrentQty at 0.
     */
    @Override
    public void sanitize()
    {
        if (mItemNumber == null)
            mItemNumber = "";
        if (mSuggestedQty == null)
            mSuggestedQty = 0;
        if (mCurrentQty == null)
            mCurrentQty = 0;
        if (mGtin == null)
            mGtin = "";
        if (mDescription == null)
            mDescription = "";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that readFromParcel reads back. writeInt unboxes the two
     * quantities, so a null one throws NullPointerException; calling sanitize first prevents that.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mItemNumber);
        dest.writeInt(mSuggestedQty);
        dest.writeInt(mCurrentQty);
        dest.writeString(mGtin);
        dest.writeString(mDescription);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Unlike the other models here it does
     * not call sanitize, so string fields written as null come back null.
     */
    public static CreatePendingRequest readFromParcel(Parcel in)
    {
        CreatePendingRequest result = new CreatePendingRequest();
        result.mItemNumber = in.readString();
        result.mSuggestedQty = in.readInt();
        result.mCurrentQty = in.readInt();
        result.mGtin = in.readString();
        result.mDescription = in.readString();

        return result;
    }

    public String getItemNumber()
    {
        return mItemNumber;
    }

    public Integer getSuggestedQty()
    {
        return mSuggestedQty;
    }

    public Integer getCurrentQty()
    {
        return mCurrentQty;
    }

    public String getGtin()
    {
        return mGtin;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setItemNumber(String mItemNumber)
    {
        this.mItemNumber = mItemNumber;
    }

    public void setSuggestedQty(Integer mSuggestedQty)
    {
        this.mSuggestedQty = mSuggestedQty;
    }

    public void setCurrentQty(Integer mCurrentQty)
    {
        this.mCurrentQty = mCurrentQty;
    }

    public void setGtin(String mGtin)
    {
        this.mGtin = mGtin;
    }

    public void setDescription(String mDescription)
    {
        this.mDescription = mDescription;
    }
}
