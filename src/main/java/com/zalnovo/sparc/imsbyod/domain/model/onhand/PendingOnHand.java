/*
 * Models a history of on-hand change requests: a day count plus a list of history items, each
 * wrapping one request with its change date and processed flag. The request carries user, store,
 * item and quantity details. All three levels read the same JSON through Gson names and travel as
 * Android parcels, each level writing its fields in a fixed order that its readFromParcel repeats.
 * sanitize walks down the tree, replacing nulls with zero, false, empty strings or empty objects,
 * and every readFromParcel ends by calling it, so parcel-built objects have no null fields.
 */
package com.zalnovo.sparc.imsbyod.domain.model.onhand;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

import java.util.ArrayList;

public class PendingOnHand implements Parcelable, Sanitize
{

    /**
     * Android calls this to rebuild the object; readFromParcel also sanitizes the result.
     */
    public static final Parcelable.Creator<PendingOnHand> CREATOR =
            new Parcelable.Creator<PendingOnHand>()
            {
                public PendingOnHand createFromParcel(Parcel in)
                {
                    return readFromParcel(in);
                }

                public PendingOnHand[] newArray(int size)
                {
                    return new PendingOnHand[size];
                }
            };

    /**
     * Integer read from the Days key; sanitize turns null into 0, and writeToParcel unboxes it.
     */
    @SerializedName("Days")
    private Integer mDays;

    /**
     * History entries that Gson fills from the JSON array; this may be null until sanitize
     * replaces it with an empty list.
     */
    @SerializedName("OnHandRequestHistoryItems")
    private ArrayList<PendingOnHand.OnHandRequestHistoryItem> mOnHandHistoryItems;

    /**
     * Sets defaults top-down: mDays to 0, a missing list to an empty one, then each item in turn,
     * which also sanitizes its nested request.
     */
    @Override
    public void sanitize()
    {
        if(mDays == null)
            mDays = 0;

        // The list must be non-null before the loop below, or iterating it would throw.
        if(mOnHandHistoryItems == null)
            mOnHandHistoryItems = new ArrayList<OnHandRequestHistoryItem>();
        for(PendingOnHand.OnHandRequestHistoryItem item : mOnHandHistoryItems) item.sanitize();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Needs mDays and the list to be non-null, as they are after sanitize, because writeInt
     * unboxes and the loop iterates.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mDays);
        // Sanitizes each item before writing, so the nested Integer fields that their own
        // writeToParcel unboxes are never null.
        for(PendingOnHand.OnHandRequestHistoryItem item : mOnHandHistoryItems) item.sanitize();
        // writeList stores each item together with its class name, which readList uses with the
        // matching class loader to find the item's CREATOR.
        dest.writeList(mOnHandHistoryItems);
    }

    public static PendingOnHand readFromParcel(Parcel in)
    {
        PendingOnHand result = new PendingOnHand();
        result.mDays = in.readInt();
        // readList appends into an existing list, so a fresh empty list must be assigned first.
        result.mOnHandHistoryItems = new ArrayList<>();
        in.readList(result.mOnHandHistoryItems, PendingOnHand.OnHandRequestHistoryItem.class.getClassLoader());
        // Re-applies defaults so the returned object meets the same non-null rule as one sanitized
        // after Gson parsing.
        result.sanitize();
        return result;
    }

    public Integer getDays()
    {
        return mDays;
    }

    /**
     * Returns the live list, so callers that add or remove items change this object.
     */
    public ArrayList<OnHandRequestHistoryItem> getOnHandHistoryItems()
    {
        return mOnHandHistoryItems;
    }

    public void setDays(Integer mDays)
    {
        this.mDays = mDays;
    }

    public void setOnHandHistoryItems(ArrayList<OnHandRequestHistoryItem> mOnHandHistoryItems)
    {
        this.mOnHandHistoryItems = mOnHandHistoryItems;
    }

    /**
     * One history row: the request itself, the date it last changed as a raw string, and whether
     * it was processed.
     */
    public static class OnHandRequestHistoryItem implements Parcelable, Sanitize
    {

        public static final Parcelable.Creator<PendingOnHand.OnHandRequestHistoryItem> CREATOR =
                new Parcelable.Creator<PendingOnHand.OnHandRequestHistoryItem>()
                {
                    public PendingOnHand.OnHandRequestHistoryItem createFromParcel(Parcel in)
                    {
                        return readFromParcel(in);
                    }

                    public PendingOnHand.OnHandRequestHistoryItem[] newArray(int size)
                    {
                        return new PendingOnHand.OnHandRequestHistoryItem[size];
                    }
                };

        /**
         * Written as a nested parcelable rather than field by field, so its own writeToParcel and
         * CREATOR define its layout.
         */
        @SerializedName("OnHandRequest")
        private PendingOnHand.OnHandRequestHistoryItem.OnHandRequest mOnHandRequest;

        /**
         * Kept as the raw JSON string; no date parsing happens in this class.
         */
        @SerializedName("LastChangeDate")
        private String mLastChangeDate;

        @SerializedName("IsProcessed")
        private Boolean mIsProcessed;

        /**
         * A missing request becomes an empty one, and its own sanitize, called next, sets every
         * field to 0 or an empty string.
         */
        @Override
        public void sanitize()
        {
            if (mOnHandRequest == null)
            {
                mOnHandRequest = new PendingOnHand.OnHandRequestHistoryItem.OnHandRequest();
            }
            mOnHandRequest.sanitize();
            if (mLastChangeDate == null)
                mLastChangeDate = "";
            if (mIsProcessed == null)
                mIsProcessed = false;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // writeParcelable records the class name before the request's fields and also accepts
            // a null request, which readParcelable returns as null.
            dest.writeParcelable(mOnHandRequest, flags);
            dest.writeString(mLastChangeDate);
            // The Boolean is stored as an int: null or false becomes 0, and true becomes 1.
            dest.writeInt(Boolean.TRUE.equals(mIsProcessed) ? 1 : 0);
        }

        public static PendingOnHand.OnHandRequestHistoryItem readFromParcel(Parcel in)
        {
            PendingOnHand.OnHandRequestHistoryItem result = new PendingOnHand.OnHandRequestHistoryItem();
            // The class loader lets readParcelable resolve the OnHandRequest class name that
            // writeParcelable wrote.
            result.mOnHandRequest = in.readParcelable(PendingOnHand.OnHandRequestHistoryItem.OnHandRequest.class.getClassLoader());
            result.mLastChangeDate = in.readString();
            // Any value other than 1 reads as false.
            result.mIsProcessed = in.readInt() == 1;
            // If the request was written as null, sanitize replaces it with an empty request here.
            result.sanitize();
            return result;
        }

        public PendingOnHand.OnHandRequestHistoryItem.OnHandRequest getOnHandRequest()
        {
            return mOnHandRequest;
        }

        public String getLastChangeDate()
        {
            return mLastChangeDate;
        }

        public Boolean getIsProcessed()
        {
            return mIsProcessed;
        }

        public void setOnHandRequest(PendingOnHand.OnHandRequestHistoryItem.OnHandRequest mOnHandRequest)
        {
            this.mOnHandRequest = mOnHandRequest;
        }

        public void setLastChangeDate(String mLastChangeDate)
        {
            this.mLastChangeDate = mLastChangeDate;
        }

        public void setIsProcessed(Boolean mIsProcessed)
        {
            this.mIsProcessed = mIsProcessed;
        }

        /**
         * Details of one on-hand change: who made it, when, in which store, for which item, and
         * the QuantityFrom and QuantityTo values.
         */
        public static class OnHandRequest implements Parcelable, Sanitize
        {

            public static final Parcelable.Creator<PendingOnHand.OnHandRequestHistoryItem.OnHandRequest> CREATOR =
                    new Parcelable.Creator<PendingOnHand.OnHandRequestHistoryItem.OnHandRequest>()
                    {
                        public PendingOnHand.OnHandRequestHistoryItem.OnHandRequest createFromParcel(Parcel in)
                        {
                            return readFromParcel(in);
                        }

                        public PendingOnHand.OnHandRequestHistoryItem.OnHandRequest[] newArray(int size)
                        {
                            return new PendingOnHand.OnHandRequestHistoryItem.OnHandRequest[size];
                        }
                    };

            @SerializedName("Id")
            private Integer mId;

            @SerializedName("Username")
            private String mUsername;

            @SerializedName("DateCreated")
            private String mDateCreated;

            /**
             * mFrom and mTo hold QuantityFrom and QuantityTo; for a change from 5 to 8 units they
             * would be 5 and 8, and both default to 0 when absent.
             */
            @SerializedName("QuantityFrom")
            private Integer mFrom;

            @SerializedName("QuantityTo")
            private Integer mTo;

            /**
             * Store number as an Integer, unboxed on write like mId, mFrom and mTo.
             */
            @SerializedName("StoreNumber")
            private Integer mStoreNumber;

            @SerializedName("ItemNumber")
            private String mItemNumber;

            @SerializedName("GTIN")
            private String mGtin;

            @SerializedName("Description")
            private String mDescription;

            /**
             * Gives every field a non-null default, so writeToParcel can unbox the four Integer
             * fields and strings never read back as null.
             */
            @Override
            public void sanitize()
            {
                if (mId == null)
                    mId = 0;
                if (mUsername == null)
                    mUsername = "";
                if (mDateCreated == null)
                    mDateCreated = "";
                if (mFrom == null)
                    mFrom = 0;
                if (mTo == null)
                    mTo = 0;
                if (mStoreNumber == null)
                    mStoreNumber = 0;
                if (mItemNumber == null)
                    mItemNumber = "";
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

            @Override
            public void writeToParcel(Parcel dest, int flags)
            {
                // The order here (id, user, creation date, from, to, store, item, GTIN,
                // description) must match readFromParcel exactly, since a parcel carries no field
                // names; swapping two int writes would silently swap the values.
                dest.writeInt(mId);
                dest.writeString(mUsername);
                dest.writeString(mDateCreated);
                dest.writeInt(mFrom);
                dest.writeInt(mTo);
                dest.writeInt(mStoreNumber);
                dest.writeString(mItemNumber);
                dest.writeString(mGtin);
                dest.writeString(mDescription);
            }

            public static PendingOnHand.OnHandRequestHistoryItem.OnHandRequest readFromParcel(Parcel in)
            {
                PendingOnHand.OnHandRequestHistoryItem.OnHandRequest result = new PendingOnHand.OnHandRequestHistoryItem.OnHandRequest();
                result.mId = in.readInt();
                result.mUsername = in.readString();
                result.mDateCreated = in.readString();
                result.mFrom = in.readInt();
                result.mTo = in.readInt();
                result.mStoreNumber = in.readInt();
                result.mItemNumber = in.readString();
                result.mGtin = in.readString();
                result.mDescription = in.readString();
                // readString returns null for strings written as null, so sanitize restores empty
                // strings.
                result.sanitize();
                return result;
            }

            public Integer getId()
            {
                return mId;
            }

            public String getUsername()
            {
                return mUsername;
            }

            public String getDateCreated()
            {
                return mDateCreated;
            }

            public Integer getFrom()
            {
                return mFrom;
            }

            public Integer getTo()
            {
                return mTo;
            }

            public Integer getStoreNumber()
            {
                return mStoreNumber;
            }

            public String getItemNumber()
            {
                return mItemNumber;
            }

            public String getGtin()
            {
                return mGtin;
            }

            public String getDescription()
            {
                return mDescription;
            }

            public void setId(Integer mId)
            {
                this.mId = mId;
            }

            public void setUsername(String mUsername)
            {
                this.mUsername = mUsername;
            }

            public void setDateCreated(String mDateCreated)
            {
                this.mDateCreated = mDateCreated;
            }

            public void setFrom(Integer mFrom)
            {
                this.mFrom = mFrom;
            }

            public void setTo(Integer mTo)
            {
                this.mTo = mTo;
            }

            public void setStoreNumber(Integer mStoreNumber)
            {
                this.mStoreNumber = mStoreNumber;
            }

            public void setItemNumber(String mItemNumber)
            {
                this.mItemNumber = mItemNumber;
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
    }
}
