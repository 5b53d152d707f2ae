/*
 * Holds whether a request already exists for an item number, filled from JSON by Gson and passed
 * between Android components as a parcel. The flag is parcelled as an int and readFromParcel ends
 * with sanitize, so values read from a parcel never hold null.
 */
package com.zalnovo.sparc.imsbyod.domain.model.onhand;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

public class OnHandExists implements Parcelable, Sanitize {

    /**
     * Hands off to readFromParcel, so objects rebuilt by Android come back already sanitized.
     */
    public static final Parcelable.Creator<OnHandExists> CREATOR =
            new Parcelable.Creator<OnHandExists>()
            {
                public OnHandExists createFromParcel(Parcel in)
                {
                    return readFromParcel(in);
                }

                public OnHandExists[] newArray(int size)
                {
                    return new OnHandExists[size];
                }
            };

    @SerializedName("ItemNumber")
    private String mItemNumber;

    @SerializedName("RequestExists")
    private Boolean mRequestExists;


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mItemNumber);
        // A null flag is written as 0, so it reads back as false, the same value sanitize would
        // give.
        dest.writeInt(Boolean.TRUE.equals(mRequestExists)?1:0);
    }

    public static OnHandExists readFromParcel(Parcel in)
    {
        OnHandExists result = new OnHandExists();
        result.mItemNumber = in.readString();
        // Only 1 maps to true; sanitize then replaces a null item number with an empty string.
        result.mRequestExists = in.readInt() == 1? true : false;
        result.sanitize();
        return result;
    }

    public void sanitize()
    {
        if (mItemNumber == null)
            mItemNumber = "";
        if (mRequestExists == null)
            mRequestExists = false;
    }

    public String getItemNumber()
    {
        return mItemNumber;
    }

    public Boolean getRequestExists()
    {
        return mRequestExists;
    }

    public void setItemNumber(String mItemNumber)
    {
        this.mItemNumber = mItemNumber;
    }

    public void setRequestExists(Boolean mRequestExists)
    {
        this.mRequestExists = mRequestExists;
    }
}
