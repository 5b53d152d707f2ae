package com.zalnovo.sparc.imsbyod.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message from the server that is shown as a web page after login. Gson fills the fields by
 * their names from the "Messages" of the authentication response and the "messages" of the device
 * settings; it is parcelled inside both of those and in the dialog arguments.
 */
public class AppNotification implements Parcelable {

    public String id;
    public String title;
    public String url;

    public AppNotification(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.url);
    }

    public static final Parcelable.Creator<AppNotification> CREATOR = new Parcelable.Creator<AppNotification>() {
        @Override
        public AppNotification createFromParcel(Parcel in) {
            return new AppNotification(in.readString(), in.readString(), in.readString());
        }

        @Override
        public AppNotification[] newArray(int size) {
            return new AppNotification[size];
        }
    };
}
