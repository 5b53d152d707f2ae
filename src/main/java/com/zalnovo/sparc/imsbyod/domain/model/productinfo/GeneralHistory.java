/*
 * Groups four lists of LastDataInfo records for on-hand, shelf capacity, sale and delivery
 * entries, read from JSON and passed as a Parcelable. sanitize replaces each missing list with an
 * empty ArrayList and then sanitizes every element. Once it has run, callers can iterate the lists
 * and read the element strings without null checks. writeToParcel writes the lists with
 * writeTypedList in a fixed order, and readFromParcel reads them back with LastDataInfo.CREATOR in
 * the same order.
 */
package com.zalnovo.sparc.imsbyod.domain.model.productinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalnovo.sparc.imsbyod.domain.model.Sanitize;

import java.util.ArrayList;
import java.util.List;

public class GeneralHistory implements Parcelable, Sanitize {
    public static final Creator<GeneralHistory> CREATOR = new Creator<GeneralHistory>() {
        @Override
        public GeneralHistory createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public GeneralHistory[] newArray(int size) {
            return new GeneralHistory[size];
        }
    };

    @SerializedName("LastOnHandInfo")
    private List<LastDataInfo> mLastOnHandInfo;

    @SerializedName("LastShelfCapacity")
    private List<LastDataInfo> mLastShelfCapacity;

    @SerializedName("LastSaleInfo")
    private List<LastDataInfo> mLastSaleInfo;

    @SerializedName("LastDelivery")
    private List<LastDataInfo> mLastDelivery;

    @Override
    public final void sanitize() {
        // The null check comes before the loop so the loop never iterates a null list; the same
        // check-then-loop pattern repeats for each of the four lists.
        if (mLastOnHandInfo == null) {
            mLastOnHandInfo = new ArrayList<>();
        }

        // Delegates to LastDataInfo.sanitize so the strings inside each entry also become "" when
        // missing, not just the list itself.
        for (LastDataInfo ref : mLastOnHandInfo) {
            ref.sanitize();
        }

        if (mLastShelfCapacity == null) {
            mLastShelfCapacity = new ArrayList<>();
        }

        for (LastDataInfo ref : mLastShelfCapacity) {
            ref.sanitize();
        }

        if (mLastSaleInfo == null) {
            mLastSaleInfo = new ArrayList<>();
        }

        for (LastDataInfo ref : mLastSaleInfo) {
            ref.sanitize();
        }

        if (mLastDelivery == null) {
            mLastDelivery = new ArrayList<>();
        }

        for (LastDataInfo ref : mLastDelivery) {
            ref.sanitize();
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Each element is written through LastDataInfo.writeToParcel. Swapping two of these lines
        // without swapping the matching reads would put entries into the wrong list.
        dest.writeTypedList(mLastOnHandInfo);
        dest.writeTypedList(mLastShelfCapacity);
        dest.writeTypedList(mLastSaleInfo);
        dest.writeTypedList(mLastDelivery);
    }

    public static GeneralHistory readFromParcel(Parcel in) {
        GeneralHistory result = new GeneralHistory();

        // readTypedList fills existing lists, so they must exist first
        result.mLastOnHandInfo = new ArrayList<>();
        result.mLastShelfCapacity = new ArrayList<>();
        result.mLastSaleInfo = new ArrayList<>();
        result.mLastDelivery = new ArrayList<>();

        // Each call consumes exactly one list written by writeToParcel, in the same order, using
        // CREATOR to rebuild each element.
        in.readTypedList(result.mLastOnHandInfo, LastDataInfo.CREATOR);
        in.readTypedList(result.mLastShelfCapacity, LastDataInfo.CREATOR);
        in.readTypedList(result.mLastSaleInfo, LastDataInfo.CREATOR);
        in.readTypedList(result.mLastDelivery, LastDataInfo.CREATOR);

        return result;
    }

    //region Accessors
    public final List<LastDataInfo> getLastOnHandInfo() {
        // Returns the internal list rather than a copy, so changes a caller makes to it change
        // this object.
        return mLastOnHandInfo;
    }

    /**
     * Stores the given reference as is; if null is passed, the field stays null until sanitize
     * runs again.
     */
    public final void setLastOnHandInfo(List<LastDataInfo> lastOnHandInfo) {
        mLastOnHandInfo = lastOnHandInfo;
    }

    public final List<LastDataInfo> getLastShelfCapacity() {
        return mLastShelfCapacity;
    }

    public final void setLastShelfCapacity(List<LastDataInfo> lastShelfCapacity) {
        mLastShelfCapacity = lastShelfCapacity;
    }

    public final List<LastDataInfo> getLastSaleInfo() {
        return mLastSaleInfo;
    }

    public final void setLastSaleInfo(List<LastDataInfo> lastSaleInfo) {
        mLastSaleInfo = lastSaleInfo;
    }

    public final List<LastDataInfo> getLastDelivery() {
        return mLastDelivery;
    }

    public final void setLastDelivery(List<LastDataInfo> lastDelivery) {
        mLastDelivery = lastDelivery;
    }
    //endregion
}
