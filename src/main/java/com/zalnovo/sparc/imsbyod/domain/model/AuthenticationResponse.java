package com.zalnovo.sparc.imsbyod.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom JSON Response object returned on authentication.
 *  Maps a JSONObject that has the following values:
 * {
 *      "Token": "string",
 *      "Expires": long,
 *      "IsReadOnly": Boolean,
 *      "ReportingId": "string",
 *      "Permissions": ["string"],
 *      "Messages": [notification]
 * }
 */
public class AuthenticationResponse implements Parcelable, Sanitize {

    /**
     * Bearer token of the user
     * {@link String}
     */
    @SerializedName("Token")
    private String mToken;

    /**
     * Expiration of the token
     * {@link Long}
     */
    @SerializedName("Expires")
    private Long mExpires;

    /**
     * Whether the user has read only access
     * {@link Boolean}
     */
    @SerializedName("IsReadOnly")
    private Boolean mIsReadOnly;

    /**
     * Reporting ID of the user
     * {@link String}
     */
    @SerializedName("ReportingId")
    private String mReportingId;

    /**
     * List of permissions related to the bearer token of the user
     * {@link String}
     */
    @SerializedName("Permissions")
    private List<String> mPermissions;

    /**
     * List of notifications from the server to be included on the authentication response.
     * {@link AppNotification}
     */
    @SerializedName("Messages")
    private List<AppNotification> mMessages;

    /**
     * Constant object member required for the Parcelable interface to be implemented. {@link Parcelable}
     * CREATOR linked the read parcel method to the read from parcel method in this class
     * {@link Parcelable}
     */
    public static final Parcelable.Creator<AuthenticationResponse> CREATOR = new Parcelable.Creator<AuthenticationResponse>() {

        // Delegates to readFromParcel, so both parcel paths share its field order and its sanitize
        // step.
        @Override
        public AuthenticationResponse createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public AuthenticationResponse[] newArray(int size) {
            return new AuthenticationResponse[size];
        }
    };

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
     *      Note: Order matters!!
     * {@link Parcelable}
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Sanitizing first replaces null boxed fields, so writeLong does not unbox a null
        // mExpires.
        sanitize();

        dest.writeString(this.mToken);
        // The write order must match readFromParcel exactly: token, expires, read-only flag,
        // reporting id, permissions, messages.
        dest.writeLong(this.mExpires);
        // The flag is written as 1 or 0, and readFromParcel treats only 1 as true.
        dest.writeInt(Boolean.TRUE.equals(this.mIsReadOnly) ? 1 : 0);
        dest.writeString(this.mReportingId);
        dest.writeStringList(this.mPermissions);
        // writeList records each element's type, and readFromParcel resolves it with
        // AppNotification's class loader.
        dest.writeList(this.mMessages);
    }

    @Override
    public final void sanitize() {
        // Replaces each missing JSON value with an empty or zero default, so later code and the
        // parcel writes never see null.
        if(mToken == null)
            mToken = "";
        if(mExpires == null)
            mExpires = 0L;
        if(mIsReadOnly == null)
            mIsReadOnly = false;
        if(mReportingId == null)
            mReportingId = "";

        if(mPermissions == null)
            mPermissions = new ArrayList<>();

        if (mMessages == null)
            mMessages = new ArrayList<>();
    }

    /**
     * Reads in the values from the parcel for unflattening the response object
     *      Note: Must be in order
     * {@link Parcel}
     * @return AuthenticationResponse - fully qualified object
     */
    public static AuthenticationResponse readFromParcel(Parcel in) {
        AuthenticationResponse auth = new AuthenticationResponse();

        auth.mToken = in.readString();
        auth.mExpires = in.readLong();
        auth.mIsReadOnly = in.readInt() == 1;
        auth.mReportingId = in.readString();

        auth.mPermissions = new ArrayList<>();
        // readStringList fills an existing list, so the list must be created just before this
        // call.
        in.readStringList(auth.getPermissions());


        ArrayList<AppNotification> appNotifications = new ArrayList<>();
        in.readList(appNotifications, AppNotification.class.getClassLoader());
        auth.setAppNotifications(appNotifications);


        // Sanitizing again gives a read object the same non-null guarantees as a written one.
        auth.sanitize();
        return auth;
    }

    public final String getToken() {
        return mToken;
    }

    public final void setToken(String token) {
        this.mToken = token;
    }

    /**
     * This can be null until sanitize() runs if the JSON had no Expires value.
     */
    public final Long getExpires() {
        return mExpires;
    }

    public final void setExpires(Long expires) {
        this.mExpires = expires;
    }

    public final Boolean getIsReadOnly() {
        return mIsReadOnly;
    }

    public final void setIsReadOnly(Boolean isReadOnly) {
        this.mIsReadOnly = isReadOnly;
    }

    public final String getReportingId() {
        return mReportingId;
    }

    public final void setReportingId(String repId) {
        this.mReportingId = repId;
    }

    public final List<String> getPermissions() {
        return mPermissions;
    }

    public final void setPermissions(List<String> perms) {
        this.mPermissions = perms;
    }

    public final List<AppNotification> getAppNotifications() {
        return mMessages;
    }

    public final void setAppNotifications(List<AppNotification> notes) {
        this.mMessages = notes;
    }
}
