/*
 * Holds one store record that Gson fills from the JSON keys named in the @SerializedName
 * annotations, and that can travel in an Android Parcel. sanitize fills nulls with defaults,
 * including a new StoreAddress, and then sanitizes that address. readFromParcel, reached through
 * CREATOR, reads fields in the order writeToParcel writes them and sanitizes the result, but
 * writeToParcel itself does not sanitize. Coordinates are held as strings and default to "0.0".
 */
package com.zalnovo.sparc.imsbyod.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.storelocation.StoreAddress;

public class StoreLocation implements Parcelable, Sanitize
{
    public static final Creator<StoreLocation> CREATOR = new Creator<StoreLocation>() {
        @Override
        public StoreLocation createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public StoreLocation[] newArray(int size) {
            return new StoreLocation[size];
        }
    };

    @SerializedName("Distance")
    private Double mDistance;
    @SerializedName("Latitude")
    private String mLatitude;
    @SerializedName("Longitude")
    private String mLongitude;
    @SerializedName("GeoLookupLatitude")
    private String mGeoLookupLatitude;
    @SerializedName("GeoLookupLongitude")
    private String mGeoLookupLongitude;
    @SerializedName("StoreName")
    private String mStoreName;
    @SerializedName("StoreNumber")
    private String mStoreNumber;
    @SerializedName("StoreType")
    private String mStoreType;
    @SerializedName("Address")
    private StoreAddress mAddress;

    @Override
    public final void sanitize() {
        // The address is created before anything else because the last step calls
        // mAddress.sanitize(), which needs a non-null address.
        if (mAddress == null)
            mAddress = new StoreAddress();
        if (mDistance == null)
            mDistance = 0.0;
        // Coordinates default to the string 0.0 rather than an empty string, so they still read as
        // a number.
        if (mLatitude == null)
            mLatitude = "0.0";
        if (mLongitude == null)
            mLongitude = "0.0";
        if (mGeoLookupLatitude == null)
            mGeoLookupLatitude = "0.0";
        if (mGeoLookupLongitude == null)
            mGeoLookupLongitude = "0.0";
        if (mStoreName == null)
            mStoreName = "";
        if (mStoreNumber == null)
            mStoreNumber = "";
        if (mStoreType == null)
            mStoreType = "";
        mAddress.sanitize();
    }

    @Override
    public final int describeContents() {
        return 0;
    }
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Nothing sanitizes here, unlike in ProductInformation, so mDistance must be non-null
        // before writing: writeDouble unboxes it, and a null throws NullPointerException. Null
        // strings are written as null and come back as null.
        dest.writeDouble(mDistance);
        dest.writeString(mLatitude);
        dest.writeString(mLongitude);
        dest.writeString(mGeoLookupLatitude);
        dest.writeString(mGeoLookupLongitude);
        dest.writeString(mStoreName);
        dest.writeString(mStoreNumber);
        dest.writeString(mStoreType);
        // writeParcelable records the address's class name before its contents, which is why the
        // reader supplies a class loader.
        dest.writeParcelable(mAddress, flags);
    }
    /**
     * Reads in the same order as writeToParcel writes. If the address reads back as null, sanitize
     * replaces it with a new StoreAddress.
     */
    public static StoreLocation readFromParcel(Parcel in) {
        StoreLocation result = new StoreLocation();
        result.mDistance = in.readDouble();
        result.mLatitude = in.readString();
        result.mLongitude = in.readString();
        result.mGeoLookupLatitude = in.readString();
        result.mGeoLookupLongitude = in.readString();
        result.mStoreName = in.readString();
        result.mStoreNumber = in.readString();
        result.mStoreType = in.readString();
        result.mAddress = in.readParcelable(StoreAddress.class.getClassLoader());
        result.sanitize();
        return result;
    }

    public final Double getDistance() {
        return mDistance;
    }

    /**
     * Setters store values as given, null included. Calling sanitize afterwards restores the
     * defaults, which matters after setDistance(null) because writeToParcel would otherwise throw.
     */
    public final void setDistance(Double distance) {
        mDistance = distance;
    }

    public final String getLatitude() {
        return mLatitude;
    }

    public final void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public final String getLongitude() {
        return mLongitude;
    }

    public final void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public final String getGeoLookupLatitude() {
        return mGeoLookupLatitude;
    }

    public final void setGeoLookupLatitude(String latitude) {
        mGeoLookupLatitude = latitude;
    }

    public final String getGeoLookupLongitude() {
        return mGeoLookupLongitude;
    }

    public final void setGeoLookupLongitude(String longitude) {
        mGeoLookupLongitude = longitude;
    }

    public final String getStoreName() {
        return mStoreName;
    }

    public final void setStoreName(String storeName) {
        mStoreName = storeName;
    }

    public final String getStoreNumber() {
        return mStoreNumber;
    }

    public final void setStoreNumber(String storeNumber) {
        mStoreNumber = storeNumber;
    }

    public final String getStoreType() {
        return mStoreType;
    }

    public final void setStoreType(String storeType) {
        mStoreType = storeType;
    }

    public final StoreAddress getAddress() {
        return mAddress;
    }

    /**
     * On the next sanitize, a null address is replaced by an empty StoreAddress.
     */
    public final void setAddress(StoreAddress address) {
        mAddress = address;
    }
}
