/*
 * Holds a status code, a list of error messages and a separate JSON code, and moves the status
 * code and messages across an Android Parcel. The constructors turn a single message, an array or
 * a list into the message list, and use an empty list when given null. toString joins the messages
 * one per line. The JSON code is not written to the parcel, so it reads back as 0 after a round
 * trip.
 */
package com.zalnovo.sparc.imsbyod.domain.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ErrorResponse implements Parcelable {

    private int mStatusCode = 0;
    /**
     * This is null only when the no-argument constructor was used and setErrors was not called.
     * Lists from Arrays.asList are fixed-size, so add or remove on them throws
     * UnsupportedOperationException.
     */
    private List<String> mErrors;
    private int mJsonCode;

    public ErrorResponse() { }

    public ErrorResponse(int statusCode, String message) {
        this.mStatusCode = statusCode;

        if (message != null) {
            this.mErrors = Arrays.asList(message);
        } else {
            this.mErrors = Arrays.asList();
        }
    }

    public ErrorResponse(int statusCode, List<String> message) {
        this.mStatusCode = statusCode;

        if (message != null) {
            // Keeps the caller's list instance, so later changes to that list show through
            // getErrors.
            this.mErrors = message;
        } else {
            this.mErrors = Arrays.asList();
        }
    }

    public ErrorResponse(int statusCode, String[] message) {
        this.mStatusCode = statusCode;

        if (message != null) {
            this.mErrors = Arrays.asList(message);
        } else {
            this.mErrors = Arrays.asList();
        }
    }

    @Override
    public final String toString() {
        // For example, errors ["Bad id", "Expired"] give "Bad id\nExpired", while a null or empty
        // list gives "".
        String buffer = "";
        if (mErrors != null && mErrors.size() > 0 ) {
            buffer = TextUtils.join("\n", mErrors);
        }
        return buffer;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mStatusCode);
        dest.writeStringList(this.mErrors);
    }

    public static final Parcelable.Creator<ErrorResponse> CREATOR = new Parcelable.Creator<ErrorResponse>() {
        @Override
        public ErrorResponse createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public ErrorResponse[] newArray(int size) {
            return new ErrorResponse[size];
        }
    };

    public static ErrorResponse readFromParcel(Parcel in) {
        ErrorResponse result = new ErrorResponse();
        result.mStatusCode = in.readInt();
        // readStringList fills the list passed to it, so a fresh ArrayList is created first.
        // Unlike the lists built by the constructors, this one can grow.
        result.mErrors = new ArrayList<>();
        in.readStringList(result.mErrors);
        return result;
    }

    public final int getStatusCode() {
        return mStatusCode;
    }

    public final void setStatusCode(int statusCode) {
        this.mStatusCode = statusCode;
    }

    public final List<String> getErrors() {
        return mErrors;
    }

    public final void setErrors(List<String> errors) {
        this.mErrors = errors;
    }

    public final void setJsonCode(int code) {
        this.mJsonCode = code;
    }

    public final int getJsonCode() {
        return this.mJsonCode;
    }
}
