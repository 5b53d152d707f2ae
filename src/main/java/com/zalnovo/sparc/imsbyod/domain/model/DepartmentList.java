package com.zalnovo.sparc.imsbyod.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A container around a list of all the Department for a certain location and its associated Quantity data.
 * Wrapper class used to add "Departments" Parcelable methods to the object.
 */
public class DepartmentList implements Parcelable, Sanitize {

    public List<Department> Departments;

    @Override
    public final void sanitize() {

        // Null elements are not handled, so each entry in Departments must be non-null.
        if(Departments == null)
            Departments = new ArrayList<>();
        // Each department is sanitized so its writeToParcel never unboxes a null DepartmentId.
        for (Department dept : Departments)
            dept.sanitize();
    }

    /**
     * Parcelable special contents description.
     * Not necessary for this implement, return 0. {@link Parcelable}
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Used to write data to a parcel
     * Note: Order matters!!
     * {@link Parcelable}
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Departments must be non-null here; only the elements are sanitized before writing.
        for (Department dept : Departments)
            dept.sanitize();

        // writeList writes each Department through its own writeToParcel. readFromParcel reads
        // them back with Department's class loader.
        dest.writeList(this.Departments);
    }

    /**
     * Reads in the values from the parcel for un-flattening the department list
     *      Note: Must be in order
     * {@link Parcel}
     * @return DepartmentList - fully qualified object
     */
    public static DepartmentList readFromParcel(Parcel in) {

        DepartmentList dList = new DepartmentList();
        dList.Departments = new ArrayList<>();

        // readList appends into an existing list, so Departments is created first.
        in.readList(dList.Departments, Department.class.getClassLoader());

        dList.sanitize();
        return dList;
    }

    /**
     * Constant object member required for the Parcelable interface to be implemented. {@link Parcelable}
     * CREATOR linked the read parcel method to the read from parcel method in this class
     * {@link Parcelable}
     */
    public static final Parcelable.Creator<DepartmentList> CREATOR = new Parcelable.Creator<DepartmentList>() {


        @Override
        public DepartmentList createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public DepartmentList[] newArray(int size) {
            return new DepartmentList[size];
        }
    };

    /**
     * The information that represents the department of a location.
     * Wrapped with a parcelable to be use with the other Department Wrappers.
     */
    public static class Department implements Parcelable, Sanitize {

        /**
         * The department found at the specified location being used.
         */
        public String Department_2;

        /**
         * The id associated the with given department.
         */
        public Long DepartmentId;

        /**
         * The quantity for the specified department.
         */
        public String Quantity;

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // Sanitizing before writing means writeLong gets 0 instead of a null DepartmentId.
            sanitize();
            // The order Department_2, DepartmentId, Quantity must match readFromParcel.
            dest.writeString(this.Department_2);
            dest.writeLong(this.DepartmentId);
            dest.writeString(this.Quantity);
        }

        public static Department readFromParcel(Parcel in) {
            Department dept = new Department();
            dept.Department_2 = in.readString();
            // The primitive long is boxed, so DepartmentId is never null after reading.
            dept.DepartmentId = in.readLong();
            dept.Quantity = in.readString();

            dept.sanitize();
            return dept;
        }

        @Override
        public final void sanitize() {

            if (Department_2 == null)
                Department_2 = "";
            if (DepartmentId == null)
                DepartmentId = 0L;
            if (Quantity == null)
                Quantity = "";
        }

        /**
         * Constant object member required for the Parcelable interface to be implemented. {@link Parcelable}
         * CREATOR linked the read parcel method to the read from parcel method in this class
         * {@link Parcelable}
         */
        public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {


            @Override
            public Department createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            @Override
            public Department[] newArray(int size) {
                return new Department[size];
            }
        };
    }
}
