/*
 * Holds device-level settings and a list of AppNotification messages, fills in defaults for any
 * missing value and carries the whole set across an Android Parcel. Call sanitize before
 * writeToParcel: the Boolean, Double and Integer fields are unboxed when written, so a null in any
 * of them throws a NullPointerException. readFromParcel rebuilds an instance through the setters,
 * reading values in exactly the order writeToParcel wrote them, and supplies a fresh ArrayList for
 * the messages. Getters return the stored objects directly, including the live messages list.
 */
package com.zalnovo.sparc.imsbyod.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettings implements Sanitize, Parcelable {

    private Boolean appGeofenceFlag;
    private Double acceptableStoreProximity;
    private Double geoUserAccuracy;
    private Integer deviceSettingsRefreshInterval;
    private String termsAndPrivacyUrl;
    private String supportPhoneNumber;
    private String supportPhoneDisplay;
    private String noAccountUrl;
    private String forgotPasswordUrl;
    private String helpUrl;
    private String appStoreUrl;
    private String helpAlertContent;
    /**
     * Reached through getAppNotifications and setAppNotifications rather than accessors named
     * after the field; it is parcelled last.
     */
    private List<AppNotification> messages;
    private Integer analyticsSessionInterval;

    @Override
    public final void sanitize() {
        if (this.appGeofenceFlag == null) {
            this.appGeofenceFlag = false;
        }

        if (this.geoUserAccuracy == null) {
            this.geoUserAccuracy = 1.0;
        }

        if (this.acceptableStoreProximity == null) {
            this.acceptableStoreProximity = 2.0;
        }

        if (this.deviceSettingsRefreshInterval == null) {
            this.deviceSettingsRefreshInterval = 120;
        }

        if(this.analyticsSessionInterval == null){
            this.analyticsSessionInterval = 2 * 60 * 60;
        }

        if (this.termsAndPrivacyUrl == null) {
            this.termsAndPrivacyUrl = "";
        }

        if (this.supportPhoneNumber == null) {
            this.supportPhoneNumber = "";
        }

        if (this.supportPhoneDisplay == null) {
            this.supportPhoneDisplay = "";
        }

        if (this.noAccountUrl == null) {
            this.noAccountUrl = "";
        }

        if (this.forgotPasswordUrl == null) {
            this.forgotPasswordUrl = "";
        }

        if (this.helpUrl == null) {
            this.helpUrl = "";
        }

        if (this.helpAlertContent == null) {
            this.helpAlertContent = "";
        }

        if (this.appStoreUrl == null) {
            this.appStoreUrl = "";
        }

        if (this.messages == null) {
            this.messages = new ArrayList<>();
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The boolean is encoded as 1 or 0, and readFromParcel treats only 1 as true.
        dest.writeInt(this.appGeofenceFlag ? 1 : 0);
        dest.writeDouble(this.acceptableStoreProximity);
        dest.writeDouble(this.geoUserAccuracy);
        dest.writeInt(this.deviceSettingsRefreshInterval);
        // The analytics interval is written right after the refresh interval, not in field
        // declaration order. readFromParcel must keep this exact sequence, or every later value is
        // misread.
        dest.writeInt(this.analyticsSessionInterval);
        dest.writeString(this.termsAndPrivacyUrl);
        dest.writeString(this.supportPhoneNumber);
        dest.writeString(this.supportPhoneDisplay);
        dest.writeString(this.noAccountUrl);
        dest.writeString(this.forgotPasswordUrl);
        dest.writeString(this.helpUrl);
        dest.writeString(this.helpAlertContent);
        dest.writeString(this.appStoreUrl);
        // Read back by readList, which uses AppNotification's class loader to resolve the element
        // class.
        dest.writeList(this.messages);
    }

    public static final Parcelable.Creator<DeviceSettings> CREATOR = new Parcelable.Creator<DeviceSettings>() {
        @Override
        public DeviceSettings createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public DeviceSettings[] newArray(int size) {
            return new DeviceSettings[size];
        }
    };
    /**
     * Does not call sanitize, so string fields that were written as null come back null. The
     * numeric and boolean fields are always set, because they are read as primitives.
     */
    public static DeviceSettings readFromParcel(Parcel in) {
        DeviceSettings result = new DeviceSettings();
        result.setAppGeofenceFlag(in.readInt() == 1);
        result.setAcceptableStoreProximity(in.readDouble());
        result.setGeoUserAccuracy(in.readDouble());
        result.setDeviceSettingsRefreshInterval(in.readInt());
        result.setAnalyticsSessionInterval(in.readInt());
        result.setTermsAndPrivacyUrl(in.readString());
        result.setSupportPhoneNumber(in.readString());
        result.setSupportPhoneDisplay(in.readString());
        result.setNoAccountUrl(in.readString());
        result.setForgotPasswordUrl(in.readString());
        result.setHelpUrl(in.readString());
        result.setHelpAlertContent(in.readString());
        result.setAppStoreUrl(in.readString());

        // A new list is passed to readList, so the restored object owns its own messages list even
        // when the source list was empty.
        final ArrayList<AppNotification> notes = new ArrayList<>();
        in.readList(notes, AppNotification.class.getClassLoader());
        result.setAppNotifications(notes);
        return result;
    }

    public final Boolean getAppGeofenceFlag() {
        return appGeofenceFlag;
    }

    public final void setAppGeofenceFlag(Boolean appGeofenceFlag) {
        this.appGeofenceFlag = appGeofenceFlag;
    }

    public final Double getAcceptableStoreProximity() {
        return acceptableStoreProximity;
    }

    /**
     * Takes a primitive double, so this setter cannot store null in the field.
     */
    public final void setAcceptableStoreProximity(double acceptableStoreProximity) {
        this.acceptableStoreProximity = acceptableStoreProximity;
    }

    public final Double getGeoUserAccuracy() {
        return geoUserAccuracy;
    }

    public final void setGeoUserAccuracy(double geoUserAccuracy) {
        this.geoUserAccuracy = geoUserAccuracy;
    }

    public final Integer getDeviceSettingsRefreshInterval() {
        return deviceSettingsRefreshInterval;
    }

    public final void setDeviceSettingsRefreshInterval(Integer deviceSettingsRefreshInterval) {
        this.deviceSettingsRefreshInterval = deviceSettingsRefreshInterval;
    }

    public final String getTermsAndPrivacyUrl() {
        return termsAndPrivacyUrl;
    }

    public final void setTermsAndPrivacyUrl(String termsAndPrivacyUrl) {
        this.termsAndPrivacyUrl = termsAndPrivacyUrl;
    }

    public final String getSupportPhoneNumber() {
        return supportPhoneNumber;
    }

    public final void setSupportPhoneNumber(String supportPhoneNumber) {
        this.supportPhoneNumber = supportPhoneNumber;
    }

    public final String getSupportPhoneDisplay() {
        return supportPhoneDisplay;
    }

    public final void setSupportPhoneDisplay(String supportPhoneDisplay) {
        this.supportPhoneDisplay = supportPhoneDisplay;
    }

    public final String getNoAccountUrl() {
        return noAccountUrl;
    }

    /**
     * Returns the stored list itself, so callers that modify it change this object's state.
     */
    public final List<AppNotification> getAppNotifications() {
        return this.messages;
    }

    public final void setNoAccountUrl(String noAccountUrl) {
        this.noAccountUrl = noAccountUrl;
    }

    public final String getForgotPasswordUrl() {
        return forgotPasswordUrl;
    }

    public final void setForgotPasswordUrl(String forgotPasswordUrl) {
        this.forgotPasswordUrl = forgotPasswordUrl;
    }

    public final String getHelpUrl() {
        return helpUrl;
    }

    public final void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public final String getAppStoreUrl() {
        return appStoreUrl;
    }

    public final void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }

    public final Integer getAnalyticsSessionInterval() {
        return analyticsSessionInterval;
    }

    public final void setAnalyticsSessionInterval(final Integer analyticsSessionInterval) {
        this.analyticsSessionInterval = analyticsSessionInterval;
    }

    public final String getHelpAlertContent() {
        return helpAlertContent;
    }

    public final void setHelpAlertContent(final String helpAlertContent) {
        this.helpAlertContent = helpAlertContent;
    }

    public final void setAppNotifications(final List<AppNotification> messages) {
        this.messages = messages;
    }
}
