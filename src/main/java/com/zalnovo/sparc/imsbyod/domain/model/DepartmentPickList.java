/*
 * Holds one department's pick list, a department id plus picks that each carry a UPC, description,
 * locations and quantity, and moves it through Android Parcels. Writing calls sanitize first, so
 * null fields become 0L or empty strings before they are written. Reading takes the fields back in
 * the order they were written and sanitizes again. The pick list goes out with writeList and comes
 * back with readList, so each element is written and rebuilt by DepartmentPick's own parcel
 * methods.
 */
package com.zalnovo.sparc.imsbyod.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A department picklist contains all the Items within that department. Each item is assigned a quantity
 * to pick.
 */
public class DepartmentPickList implements Parcelable,Sanitize {

    public Long DepartmentId;

    public List<DepartmentPick> Picks;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Sanitizing comes first because writeLong unboxes DepartmentId, and a null id would throw
        // a NullPointerException.
        sanitize();

        // The id goes before the list, and readFromParcel reads them in that order; changing the
        // order on only one side would misread the parcel.
        dest.writeLong(this.DepartmentId);
        dest.writeList(this.Picks);
    }

    public static DepartmentPickList readFromParcel(Parcel in) {
        DepartmentPickList dpl = new DepartmentPickList();
        dpl.DepartmentId = in.readLong();
        dpl.Picks = new ArrayList<>();
        // The DepartmentPick class loader lets readList find that class's CREATOR when it rebuilds
        // each element.
        in.readList(dpl.Picks, DepartmentPick.class.getClassLoader());

        dpl.sanitize();
        return dpl;
    }

    @Override
    public final void sanitize() {
        
        if(DepartmentId == null)
            DepartmentId = 0L;
        
        if(Picks == null)
            Picks = new ArrayList<>();
        // Each pick is sanitized in place, so every element of Picks must be non-null or this loop
        // throws.
        for (DepartmentPick dp : Picks)
            dp.sanitize();
    }

    public static final Parcelable.Creator<DepartmentPickList> CREATOR = new Parcelable.Creator<DepartmentPickList>() {


        @Override
        public DepartmentPickList createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public DepartmentPickList[] newArray(int size) {
            return new DepartmentPickList[size];
        }
    };

    /**
     * Wrapper that holds the information UPC and the quantity for the said department pick list.
     */
    public static class DepartmentPick implements Parcelable, Sanitize {

        public Long PickId;

        /**
         * The Universal Product Code for the item.
         */
        public String Upc;

        /**
         * The description of the item.
         */
        public String Description;

        /**
         * The locations of the item.
         */
        public String Locations;

        /**
         * The quantity to pick for the said UPC item.
         */
        public String Quantity;

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // Same reason as the outer list: a null PickId would throw when writeLong unboxes it.
            sanitize();

            // The field order here, PickId and then four strings, must match readFromParcel
            // exactly, since a Parcel keeps no field names.
            dest.writeLong(this.PickId);
            dest.writeString(this.Upc);
            dest.writeString(this.Description);
            dest.writeString(this.Locations);
            dest.writeString(this.Quantity);
        }

        public static DepartmentPick readFromParcel(Parcel in) {
            DepartmentPick dp = new DepartmentPick();

            dp.PickId = in.readLong();
            dp.Upc = in.readString();
            dp.Description = in.readString();
            dp.Locations = in.readString();
            dp.Quantity = in.readString();

            dp.sanitize();
            return dp;
        }

        @Override
        public final void sanitize() {

            if(PickId == null)
                PickId = 0L;
            if(Upc == null)
                Upc = "";
            if(Description == null)
                Description = "";
            if(Locations == null)
                Locations = "";
            if(Quantity == null)
                Quantity = "";
        }

        public static final Parcelable.Creator<DepartmentPick> CREATOR = new Parcelable.Creator<DepartmentPick>() {


            @Override
            public DepartmentPick createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            @Override
            public DepartmentPick[] newArray(int size) {
                return new DepartmentPick[size];
            }
        };
    }
}
