/*
 * Represents a notification loaded from a Parse object, with a fixed id, text, flags and
 * timestamps plus a changeable local read flag. The ParseObject constructor reads title, body and
 * flags through helpers that fall back to empty strings or false when a key is missing or the read
 * throws. The second constructor takes values directly and is the one readFromParcel uses. The
 * read flag is not parcelled, so a restored instance counts as read only if it is resolved.
 */
package com.zalnovo.sparc.imsbyod.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.parse.ParseObject;

public class ParseNotification implements Parcelable {

    public final String id, title, body;
    public final boolean forAllUsers, hasBeenResolved;
    public final long createdTimeStamp, updatedTimeStamp;
    private boolean isRead = false;

    /**
     * Expects getCreatedAt and getUpdatedAt to return non-null dates; a null from either throws
     * NullPointerException when getTime is called.
     */
    public ParseNotification(ParseObject parseObject) {
        this.id = parseObject.getObjectId();
        this.title = getParseString(parseObject, "title");
        this.body = getParseString(parseObject, "body");
        this.hasBeenResolved = getParseBoolean(parseObject, "hasBeenResolved");
        this.forAllUsers = getParseBoolean(parseObject, "forAllUsers");
        this.createdTimeStamp = parseObject.getCreatedAt().getTime();
        this.updatedTimeStamp = parseObject .getUpdatedAt().getTime();
    }

    public ParseNotification(final String id,
                             final String title,
                             final String body,
                             final boolean forAllUsers,
                             final boolean hasBeenResolved,
                             final long createdTimeStamp,
                             final long updatedTimeStamp) {

        this.id = id;
        this.title = title;
        this.body = body;
        this.forAllUsers = forAllUsers;
        this.hasBeenResolved = hasBeenResolved;
        this.createdTimeStamp = createdTimeStamp;
        this.updatedTimeStamp = updatedTimeStamp;
    }

    public void setIsRead(final boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * A resolved notification always counts as read, whatever setIsRead was given.
     */
    public boolean isRead() {
        return this.isRead || hasBeenResolved;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.body);
        // Flags become 1 or 0. hasBeenResolved is written before forAllUsers, the reverse of their
        // order in the constructor.
        dest.writeInt(Boolean.TRUE.equals(this.hasBeenResolved) ? 1 : 0);
        dest.writeInt(Boolean.TRUE.equals(this.forAllUsers) ? 1 : 0);
        dest.writeLong(this.createdTimeStamp);
        dest.writeLong(this.updatedTimeStamp);
    }

    public static final Parcelable.Creator<ParseNotification> CREATOR = new Parcelable.Creator<ParseNotification>() {
        @Override
        public ParseNotification createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public ParseNotification[] newArray(int size) {
            return new ParseNotification[size];
        }
    };

    public static ParseNotification readFromParcel(Parcel in) {

        final String id = in.readString();
        final String title = in.readString();
        final String body = in.readString();
        // Values are read in write order and then passed in the constructor's parameter order,
        // where forAllUsers comes before hasBeenResolved. Mixing up these two orders would
        // exchange the two flags.
        final boolean hasBeenResolved = in.readInt() == 1;
        final boolean forAllUsers = in.readInt() == 1;
        final long createdTimeStamp = in.readLong();
        final long updatedTimeStamp = in.readLong();

        return new ParseNotification(id,
            title,
            body,
            forAllUsers,
            hasBeenResolved,
            createdTimeStamp,
            updatedTimeStamp);

    }

    /**
     * Returns "" when the key is absent, its value is null or getString throws, so title and body
     * are never null for objects built from Parse.
     */
    private static final String getParseString(final ParseObject parseObject, final String key) {

        String response = null;

        try {
            if(parseObject.containsKey(key)) {
                response = parseObject.getString(key);
            }
        } catch (final Exception ignored) {}

        if (response == null) {
            response = "";
        }

        return response;
    }

    /**
     * Returns false for an absent key or for any exception from the read.
     */
    private static final boolean getParseBoolean(final ParseObject parseObject, final String key) {

        boolean response = false;

        try {
            if(parseObject.containsKey(key)) {
                response = parseObject.getBoolean(key);
            }
        } catch (final Exception ignored) {}

        return response;
    }

    private static final long getParseLong(final ParseObject parseObject, final String key) {

        long response = 0L;

        try {
            if(parseObject.containsKey(key)) {
                response = parseObject.getDate(key).getTime();
            }
        } catch (final Exception ignored) {}

        return response;
    }
}
