/*
 * Gives calls that return no data a Parcelable, sanitizable result type, so they can be handled
 * like any other model.
 */
package com.zalnovo.sparc.imsbyod.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Response type for calls that don't return any meaningful data.
 */
public class EmptyResponse implements Parcelable, Sanitize {

    public EmptyResponse() {}

    @Override
    public void sanitize() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {}

    public static final Creator<EmptyResponse> CREATOR = new Creator<EmptyResponse>() {
        @Override
        public EmptyResponse createFromParcel(Parcel in) {
            return new EmptyResponse();
        }

        @Override
        public EmptyResponse[] newArray(int size) {
            return new EmptyResponse[size];
        }
    };
}
