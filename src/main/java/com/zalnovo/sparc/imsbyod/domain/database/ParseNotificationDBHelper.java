package com.zalnovo.sparc.imsbyod.domain.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.parse.ParseObject;
import com.zalnovo.sparc.imsbyod.domain.model.ParseNotification;
import com.zalnovo.sparc.imsbyod.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * db handler for saving parse notifications and the read / deleted state of each of them.
 */
public class ParseNotificationDBHelper extends SQLiteOpenHelper {

    /**
     * static database information
     */
    static final String DATABASE_NAME = "parseNotification";
    static final int DATABASE_VERSION = 1;

    /**
     * logging tag
     */
    private static final String TAG = ParseNotificationDBHelper.class.getName();

    //*********************************
    // Date Format
    //*********************************

    private static SimpleDateFormat DATE_FORMAT_OUTPUT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    //*********************************
    // Constructor Methods
    //*********************************

    private ParseNotificationDBHelper(Context context) {
        // Version 1 is what SQLiteOpenHelper compares with the stored version; raising it makes
        // the next open call onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    public static ParseNotificationDBHelper fromContext(Context context) {
        // The application context is kept instead of the caller's, so the helper does not hold on
        // to a short-lived context such as an Activity.
        return new ParseNotificationDBHelper(context.getApplicationContext());
    }

    //*********************************
    // Create/Upgrade Methods
    //*********************************

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements use IF NOT EXISTS, so running them against a database that already has
        // the tables is harmless.
        db.execSQL(NOTIFICATION.CREATE_TABLE);
        db.execSQL(NOTIFICATION_READ.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-runs the IF NOT EXISTS creates. Existing tables and their rows are left as they are;
        // only a missing table gets created.
        onCreate(db);
    }

    //*********************************
    // Update Methods
    //*********************************

    /**
     * converts raw parse objects to notifications and writes them to this device's database.
     * @param notifications the raw notifications to save to this device's database
     */
    public void updateAppNotificationsFromRaw(List<ParseObject> notifications) {
        List<ParseNotification> notes = new ArrayList<>();
        // Each raw object is converted before anything is written, so the whole batch goes through
        // the one replace below.
        for (ParseObject parseObject : notifications) {
            notes.add(new ParseNotification(parseObject));
        }
        updateAppNotifications(notes);
    }

    /**
     * replaces the stored parse notifications with the given ones.
     * if a notification has been resolved, it is marked as read.
     * @param notifications the notifications to save to this device's database
     */
    public void updateAppNotifications(List<ParseNotification> notifications) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // The delete and all inserts share one transaction; they are kept only if the loop
            // finishes and setTransactionSuccessful is reached.
            db.beginTransaction();
            // The where clause "1" matches every row, so all stored notifications are cleared. The
            // read table is not touched, so read and deleted state survives a refresh for any cid
            // that comes back.
            db.delete(NOTIFICATION.TABLE, "1", null);

            for (ParseNotification note : notifications) {
                ContentValues values = NOTIFICATION.valuesFromNotification(note);
                db.insert(NOTIFICATION.TABLE, null, values);
                // Resolved notifications are always stored as read, whatever the user did with
                // them.
                if (note.hasBeenResolved) {
                    ContentValues readState = new ContentValues();
                    readState.put(NOTIFICATION_READ.FIELD_CID, note.id);
                    readState.put(NOTIFICATION_READ.FIELD_READ, 1);
                    // cid is UNIQUE in the read table, so an existing row for this cid is updated
                    // instead, and its deleted mark stays.
                    if (db.insertWithOnConflict(NOTIFICATION_READ.TABLE, null, readState, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                        db.update(NOTIFICATION_READ.TABLE, readState, NOTIFICATION_READ.FIELD_CID + " = ?", new String[] { note.id });
                    }
                }
            }
            // Without this call, endTransaction rolls back. An exception in the loop skips it and
            // discards the delete and every insert.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * when the user interacts with a parse notification, mark if as read or not read.
     * resolved notifications are left unchanged.
     * @param note the notification the user has read or unread
     * @param isRead is this notification marked as either read or unread.
     */
    public void markNotificationReadState(ParseNotification note, boolean isRead) {
        // Resolved notifications keep the read state set by updateAppNotifications, so user
        // toggles are ignored for them.
        if (note.hasBeenResolved) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(NOTIFICATION_READ.FIELD_CID, note.id);
            values.put(NOTIFICATION_READ.FIELD_READ, (isRead ? 1 : 0));
            // REPLACE rewrites the whole row for this cid, so deleted goes back to its default of
            // 0.
            db.insertWithOnConflict(NOTIFICATION_READ.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Marks the specified notification as deleted.
     * @param note The note to mark as deleted.
     */
    public void markNotificationDeleted(ParseNotification note) {

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();

            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(NOTIFICATION_READ.FIELD_CID, note.id);
            values.put(NOTIFICATION_READ.FIELD_DELETED, 1);
            // REPLACE rewrites the whole row for this cid, so read goes back to its default of 0.
            db.insertWithOnConflict(NOTIFICATION_READ.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    //*********************************
    // Query Methods
    //*********************************

    /**
     * retrieve the count of notifications that are neither read nor deleted.
     * if not logged in, only notifications marked for all users are counted.
     * @return the count of unread messages the user can read
     */
    public int getUnreadNotificationCount(boolean isLoggedIn) {

        int notifyCount = 0;
        Cursor readCursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            String note_id = String.format("%s.%s", NOTIFICATION.TABLE, NOTIFICATION.FIELD_CID);
            String note_read_id = String.format("%s.%s", NOTIFICATION_READ.TABLE, NOTIFICATION_READ.FIELD_CID);

            // A LEFT JOIN keeps notifications that have no read row; their read and deleted
            // columns come back NULL. IS matches like = here because both cid columns are NOT
            // NULL.
            String selectTable = String.format("%s LEFT JOIN %s ON %s IS %s",
                    NOTIFICATION.TABLE,
                    NOTIFICATION_READ.TABLE,
                    note_id, note_read_id);

            String[] selectFields = new String[] { note_id };
            String selection = String.format("%s.%s", NOTIFICATION_READ.TABLE, NOTIFICATION_READ.FIELD_READ);
            String deletedSelection =
                    String.format("%s.%s",
                            NOTIFICATION_READ.TABLE, NOTIFICATION_READ.FIELD_DELETED);

            // NULL counts as "not read" and "not deleted". This is how a notification with no read
            // row is treated as unread.
            selection = String.format("(%s == 0 OR %s is NULL) AND (%s == 0 OR %s is NULL)",
                    selection, selection, deletedSelection, deletedSelection);

            if (!isLoggedIn) {
                // forAllUsers is stored as 1 or 0, so != 0 keeps only notifications meant for
                // every user.
                selection += String.format(" AND (%s.%s != 0)", NOTIFICATION.TABLE, NOTIFICATION.FIELD_FOR_ALL_USERS);
            }

            readCursor = db.query(selectTable, selectFields, selection,
                    null, null, null, null);

            if (readCursor != null) {
                if (readCursor.moveToFirst()) {
                    // The row count is only read when the cursor has a first row, so an empty
                    // result leaves the count at 0.
                    notifyCount = readCursor.getCount();
                }
            }

        } catch (Exception e) {
            // Any query failure is logged and reported as 0 unread.
            Log.w(TAG, e);
        } finally {
            if (readCursor != null) {
                try {
                    readCursor.close();
                } catch (Exception e) {
                }
            }
        }
        return notifyCount;
    }

    /**
     * retrieves all notifications that are not deleted, with their read state,
     * newest first. if not logged in, only notifications marked for all users are returned.
     * @return all notifications the session user can read with their read state
     */
    public List<ParseNotification> getNotifications(boolean isLoggedIn) {

        Cursor readCursor = null;
        List<ParseNotification> readNotifications = new ArrayList<>();

        try {
            SQLiteDatabase db = getReadableDatabase();

            String note_id = String.format("%s.%s", NOTIFICATION.TABLE, NOTIFICATION.FIELD_CID);
            String note_read_id = String.format("%s.%s", NOTIFICATION_READ.TABLE, NOTIFICATION_READ.FIELD_CID);

            // A NATURAL join matches on every column name the two tables share, which is only cid.
            // The result has a single cid column, so notificationFromCursor can look it up by
            // name.
            String selectTable = String.format("%s NATURAL LEFT JOIN %s ",
                    NOTIFICATION.TABLE,
                    NOTIFICATION_READ.TABLE,
                    note_id, note_read_id);

            String deletedSelection =
                    String.format("%s.%s",
                            NOTIFICATION_READ.TABLE, NOTIFICATION_READ.FIELD_DELETED);

            // As in the count query, NULL means there is no read row, and such notifications are
            // kept.
            String selection = String.format("(%s == 0 OR %s is NULL)",
                    deletedSelection, deletedSelection);

            if (!isLoggedIn) {
                // No leading space is needed, because the preceding clause ends with a closing
                // parenthesis.
                selection += String.format("AND %s.%s != 0", NOTIFICATION.TABLE, NOTIFICATION.FIELD_FOR_ALL_USERS);
            }

            // createdAt holds the numeric timestamp written by valuesFromNotification, so DESC
            // puts the newest first.
            String order = String.format("%s.%s DESC", NOTIFICATION.TABLE, NOTIFICATION.FIELD_CREATED_AT);
            // A null projection returns every column of both tables, which notificationFromCursor
            // needs.
            readCursor = db.query(selectTable, null, selection,
                    null, null, null, order);

            if (readCursor != null) {
                if (readCursor.moveToFirst()) {
                    do {
                        readNotifications.add(NOTIFICATION.notificationFromCursor(readCursor));
                    } while (readCursor.moveToNext());
                }
            }

        } catch (Exception e) {
            // On failure the notifications read so far are returned, and the list may be empty.
            Log.w(TAG, e);
        } finally {
            if (readCursor != null) {
                try {
                    readCursor.close();
                } catch (Exception e) {
                }
            }
        }
        return readNotifications;
    }

    //*********************************
    // Table Definitions
    //*********************************

    /**
     * object representing the read / deleted state of a notification.
     * any notification in the NOTIFICATION table not defined in this list is unread.
     */
    public static class NOTIFICATION_READ {

        public static final String TABLE = "NotificationRead";

        /**
         * UNIQUE on cid is what lets insertWithOnConflict with CONFLICT_REPLACE act as one row per
         * notification.
         */
        public static final String FIELD_CID = "cid";
        public static final String FIELD_READ = "read";
        public static final String FIELD_DELETED = "deleted";

        public static final String CREATE_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s " +
                        " (%s TEXT NOT NULL UNIQUE, " +
                        "%s INTEGER DEFAULT 0, " +
                        "%s INTEGER DEFAULT 0) ",
                TABLE,
                FIELD_CID,
                FIELD_READ,
                FIELD_DELETED);

        public static final String DROP_TABLE = String.format("DROP TABLE IF EXISTS %s;", TABLE);
    }

    public static class NOTIFICATION extends DB_MODEL_OBJ {

        public static final String TABLE = "parseNotification";

        public static final String FIELD_CID = "cid";
        public static final String FIELD_TITLE = "title";
        public static final String FIELD_BODY = "body";
        public static final String FIELD_FOR_ALL_USERS = "forAllUsers";
        public static final String FIELD_HAS_BEEN_RESOLVED = "hasBeenResolved";
        public static final String FIELD_CREATED_AT = "createdAt";
        public static final String FIELD_UPDATED_AT = "updatedAt";

        /**
         * Column order follows the argument list below, so hasBeenResolved is created before
         * forAllUsers. title and body are NOT NULL, so a notification with a null title or body
         * fails its insert.
         */
        public static final String CREATE_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s " +
                        " ( %s TEXT NOT NULL UNIQUE, " +
                        " %s TEXT NOT NULL, " +
                        " %s TEXT NOT NULL, " +
                        " %s INTEGER DEFAULT 0, " +
                        " %s INTEGER DEFAULT 0, " +
                        " %s BIGINT DEFAULT 0, " +
                        " %s BIGINT DEFAULT 0) ",

                TABLE,
                FIELD_CID,
                FIELD_TITLE,
                FIELD_BODY,
                FIELD_HAS_BEEN_RESOLVED,
                FIELD_FOR_ALL_USERS,
                FIELD_CREATED_AT,
                FIELD_UPDATED_AT);

        public static final String DROP_TABLE = String.format("DROP TABLE IF EXISTS %s;", TABLE);

        /**
         * Expects a row from the NATURAL LEFT JOIN in getNotifications. A missing column makes
         * getColumnIndexOrThrow throw.
         */
        private static ParseNotification notificationFromCursor(Cursor cursor) {
            String cid = getCursorString(cursor, FIELD_CID);
            String title = getCursorString(cursor, FIELD_TITLE);
            String body = getCursorString(cursor, FIELD_BODY);
            boolean forAllUsers = getCursorBoolean(cursor, FIELD_FOR_ALL_USERS);
            boolean hasBeenResolved = getCursorBoolean(cursor, FIELD_HAS_BEEN_RESOLVED);
            long createdAt = getCursorLong(cursor, FIELD_CREATED_AT);
            long updatedAt = getCursorLong(cursor, FIELD_UPDATED_AT);

            ParseNotification note =
                    new ParseNotification(cid, title, body, forAllUsers, hasBeenResolved, createdAt, updatedAt);

            // read comes from the joined NotificationRead table and is NULL when no read row
            // exists for this cid.
            note.setIsRead(getCursorBoolean(cursor, ParseNotificationDBHelper.NOTIFICATION_READ.FIELD_READ));
            return note;
        }

        /**
         * Booleans are stored as 1 or 0 to match the INTEGER columns and the != 0 checks in the
         * queries.
         */
        private static ContentValues valuesFromNotification(ParseNotification note) {

            ContentValues values = new ContentValues();
            values.put(FIELD_CID, note.id);
            values.put(FIELD_TITLE, note.title);
            values.put(FIELD_BODY, note.body);
            values.put(FIELD_FOR_ALL_USERS, (note.forAllUsers ? 1 : 0));
            values.put(FIELD_HAS_BEEN_RESOLVED, (note.hasBeenResolved ? 1 : 0));
            values.put(FIELD_CREATED_AT, note.createdTimeStamp);
            values.put(FIELD_UPDATED_AT, note.updatedTimeStamp);
            return values;
        }
    }

    /**
     * helper class to streamline db access for get the value of a field from a cursor.
     * easier to write & maintain.
     */
    private static class DB_MODEL_OBJ {

        public static String getCursorString(Cursor cursor, String field) {
            return cursor.getString(cursor.getColumnIndexOrThrow(field));
        }

        public static boolean getCursorBoolean(Cursor cursor, String field) {
            // Any positive stored value counts as true; 0 and negatives are false.
            return (cursor.getInt(cursor.getColumnIndexOrThrow(field)) > 0);
        }

        public static long getCursorLong(Cursor cursor, String field) {
            return cursor.getLong(cursor.getColumnIndexOrThrow(field));
        }
    }
}
