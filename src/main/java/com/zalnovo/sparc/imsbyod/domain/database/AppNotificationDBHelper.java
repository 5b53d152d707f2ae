/*
 * Keeps two notification lists in a local SQLite database, one table for app notifications and one
 * for user notifications, plus a third table that records the cids marked as read. Each update
 * call replaces the whole content of one list table inside a single transaction. Reads return the
 * rows of a list whose cid has no match in the read table, in rowid order. The read table is
 * shared by both lists, so a cid marked read is hidden from either list until resetUnreadCount
 * empties it. Write failures are swallowed silently, while read failures are logged and return the
 * rows gathered so far.
 */
package com.zalnovo.sparc.imsbyod.domain.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalnovo.sparc.imsbyod.domain.model.AppNotification;
import com.zalnovo.sparc.imsbyod.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AppNotificationDBHelper extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "Logger";

    private static SimpleDateFormat DATE_FORMAT_OUTPUT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String TAG = AppNotificationDBHelper.class.getName();

    /**
     * Each call builds a new helper, and it is bound to the application context rather than the
     * caller's context.
     */
    public static AppNotificationDBHelper fromContext(Context c) {
        return new AppNotificationDBHelper(c.getApplicationContext());
    }

    private AppNotificationDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three statements use CREATE TABLE IF NOT EXISTS, so running them again leaves
        // existing tables and their rows untouched.
        db.execSQL(APP_NOTIFICATION.CREATE_TABLE);
        db.execSQL(USER_NOTIFICATION.CREATE_TABLE);
        db.execSQL(APP_NOTIFICATION_READ.CREATE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-running creation only adds tables that are missing; existing tables keep their old
        // schema and data, and the DROP_TABLE constants are not used here.
        onCreate(db);
    }


    /**
     * The notification id is stored in the cid column; read state is kept separately in the read
     * table, not in these values.
     */
    private static ContentValues valuesFromNotification(AppNotification notification) {
        ContentValues values = new ContentValues();
        values.put(NOTIFICATIONS.FIELD_CID, notification.id);
        values.put(NOTIFICATIONS.FIELD_TITLE, notification.title);
        values.put(NOTIFICATIONS.FIELD_URL, notification.url);

        return values;
    }

    private static String getCursorString(Cursor cursor, String fieldName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(fieldName));
    }

    private static AppNotification notificationFromCursor(Cursor cursor) {

        String cid = getCursorString(cursor, NOTIFICATIONS.FIELD_CID);
        String title = getCursorString(cursor, NOTIFICATIONS.FIELD_TITLE);
        String url = getCursorString(cursor, NOTIFICATIONS.FIELD_URL);
        return new AppNotification(cid, title, url);
    }

    /**
     * Shared column names give both list tables an identical schema, so valuesFromNotification and
     * notificationFromCursor work for either table.
     */
    private static class NOTIFICATIONS {
        public static final String FIELD_CID = "cid";
        public static final String FIELD_TITLE = "title";
        public static final String FIELD_URL = "url";
    }

    public static class APP_NOTIFICATION extends NOTIFICATIONS {
        public static final String TABLE = "Notification";
        public static final String CREATE_TABLE = String.format(""
                        + "CREATE TABLE IF NOT EXISTS %s  ("
                        + " %s TEXT NOT NULL UNIQUE, "
                        + " %s TEXT NOT NULL, "
                        + " %s TEXT NOT NULL) ",
                TABLE, FIELD_CID, FIELD_TITLE, FIELD_URL);
        public static final String DROP_TABLE = String.format("DROP TABLE IF EXISTS %s;", TABLE);
    }

    public static class USER_NOTIFICATION extends NOTIFICATIONS {
        public static final String TABLE = "User_Notification";
        public static final String CREATE_TABLE = String.format(""
                        + "CREATE TABLE IF NOT EXISTS %s  ("
                        + " %s TEXT NOT NULL UNIQUE, "
                        + " %s TEXT NOT NULL, "
                        + " %s TEXT NOT NULL) ",
                TABLE, FIELD_CID, FIELD_TITLE, FIELD_URL);
        public static final String DROP_TABLE = String.format("DROP TABLE IF EXISTS %s;", TABLE);
    }

    /**
     * Holds only cids; the UNIQUE constraint keeps a cid from being recorded twice.
     */
    public static class APP_NOTIFICATION_READ {
        public static final String TABLE = "NotificationRead";

        public static final String FIELD_CID = "cid";

        public static final String CREATE_TABLE = String.format(""
                        + "CREATE TABLE IF NOT EXISTS %s  ("
                        + "%s TEXT NOT NULL UNIQUE) ",
                TABLE, FIELD_CID);
        public static final String DROP_TABLE = String.format("DROP TABLE IF EXISTS %s;", TABLE);
    }

    public void updateAppNotifications(List<AppNotification> notifications) {
        addNotifications(APP_NOTIFICATION.TABLE, notifications);
    }

    public void updateUserNotifications(List<AppNotification> notifications) {
        addNotifications(USER_NOTIFICATION.TABLE, notifications);
    }

    private void addNotifications(String table, List<AppNotification> notifications) {
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();
            db.beginTransaction();
            // A where clause of "1" matches every row, so the table is emptied and then refilled
            // within the same transaction; an empty list leaves the table empty.
            db.delete(table, "1", null);
            for (AppNotification notification : notifications) {
                ContentValues values = valuesFromNotification(notification);
                // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, so
                // a duplicate cid or a null title or url skips only that row while the rest
                // commit; for the list [a, b, a], only a and b are stored.
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            // Commits only if setTransactionSuccessful was reached; otherwise the delete and the
            // inserts roll back.
            if (db != null)
                db.endTransaction();
        }
    }

    /**
     * Clears every read mark, so each row stored in both lists counts as unread again.
     */
    public void resetUnreadCount() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(APP_NOTIFICATION_READ.TABLE, "1", null);
        } catch (Exception ex) {
        }
    }

    /**
     * Read marks are not cleared by the update methods, so a cid marked here stays hidden if it
     * comes back in a later update; marking the same cid a second time fails the UNIQUE check and
     * inserts nothing.
     */
    public void markNotificationRead(AppNotification notification) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(NOTIFICATIONS.FIELD_CID, notification.id);
            db.insert(APP_NOTIFICATION_READ.TABLE, null, values);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    public List<AppNotification> getUnreadAppNotifications() {
        return getUnreadNotifications(APP_NOTIFICATION.TABLE);
    }

    public List<AppNotification> getUnreadUserNotifications() {
        return getUnreadNotifications(USER_NOTIFICATION.TABLE);
    }

    private List<AppNotification> getUnreadNotifications(String table) {
        Cursor cursor = null;
        ArrayList<AppNotification> notifications = new ArrayList<>();
        try {
            // The column is table-qualified so the subquery can refer to the outer row.
            String tableWithField_CID = String.format("%s.%s", table, AppNotificationDBHelper.NOTIFICATIONS.FIELD_CID);

            String notificationReadTableWithField_CID = String.format("%s.%s", APP_NOTIFICATION_READ.TABLE, APP_NOTIFICATION_READ.FIELD_CID);

            // For the app table this becomes "SELECT cid FROM NotificationRead WHERE
            // Notification.cid = NotificationRead.cid", a correlated subquery that finds a read
            // mark for the current row.
            String existsSearchQuery = String.format("SELECT %s FROM %s WHERE %s = %s", AppNotificationDBHelper.APP_NOTIFICATION_READ.FIELD_CID, APP_NOTIFICATION_READ.TABLE, tableWithField_CID, notificationReadTableWithField_CID);

            // Each update deletes all rows and then inserts in list order, so ascending rowid
            // returns unread rows in the order the last update supplied them.
            String selectSql = String.format(""
                            + "SELECT * FROM %s WHERE NOT EXISTS"
                            //Adding nested statement
                            + " (%s)"
                            + " ORDER BY rowid ASC", table,

                    existsSearchQuery);

            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(selectSql, null);

            // moveToFirst returns false on an empty result, which leaves the returned list empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppNotification notification = notificationFromCursor(cursor);
                    notifications.add(notification);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            // After an error, the method still returns whatever rows were added before the
            // failure.
            Log.w(TAG, ex);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {

            }
        }
        return notifications;
    }
}
