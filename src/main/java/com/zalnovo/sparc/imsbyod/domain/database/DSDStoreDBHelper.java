/*
 * Stores a per-user list of store locations in a local SQLite table. Rows are keyed by a hash of
 * the user id together with the store number, and each StoreLocation is also kept in full as JSON.
 * Adds and deletes each run in their own transaction, and adds use insert-with-replace, so adding
 * a store again for the same user overwrites its row and refreshes its added date. The overloads
 * without a user id take the current user name from LoginSessionSingleton and forward it to the
 * explicit overloads. Reads return the user's stores newest first, then re-sort them by distance
 * from the last best known location when the distance to the newest store is positive.
 */
package com.zalnovo.sparc.imsbyod.domain.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Base64;

import com.google.gson.Gson;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.domain.session.LoginSessionSingleton;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;
import com.zalnovo.sparc.imsbyod.util.LocationMathUtil;
import com.zalnovo.sparc.imsbyod.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DSDStoreDBHelper extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    static final int DATABASE_VERSION = 1;

    // Database Name
    static final String DATABASE_NAME = "DSD_Stores";

    // Application Context
    private final Context mAppContext;

    private static final String TAG = DSDStoreDBHelper.class.getName();

    /**
     * Each call builds a new helper bound to the application context.
     */
    public static DSDStoreDBHelper fromContext(Context c) {
        return new DSDStoreDBHelper(c.getApplicationContext());
    }

    private DSDStoreDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mAppContext = context.getApplicationContext();
    }

    /**
     * The user id is stored only as its hash, and the delete and query selections hash their
     * argument the same way so that they match.
     */
    private static ContentValues valuesFromStoreLocation(String user, StoreLocation storeLocation) {
        ContentValues values = new ContentValues();
        values.put(DSD_STORE_LIST.FIELD_USER_ID, hashUserId(user));
        values.put(DSD_STORE_LIST.FIELD_STORE_ID, storeLocation.getStoreNumber());
        values.put(DSD_STORE_LIST.FIELD_LAT, storeLocation.getLatitude());
        values.put(DSD_STORE_LIST.FIELD_LNG, storeLocation.getLongitude());

        Date currentDate = new Date();

        // The date is in epoch milliseconds at write time; getStoreLocations sorts on it so the
        // most recently added or replaced store comes first.
        values.put(DSD_STORE_LIST.FIELD_ADDED_DATE, currentDate.getTime());
        // The whole object is kept as JSON; the store, LAT and LNG columns repeat parts of it, but
        // only RAW is read back.
        values.put(DSD_STORE_LIST.FIELD_RAW, new Gson().toJson(storeLocation));

        return values;
    }

    private static String getCursorString(Cursor cursor, String fieldName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(fieldName));
    }

    /**
     * The object is rebuilt from RAW alone, so the LAT and LNG columns do not affect what is
     * returned.
     */
    private static StoreLocation storeLocationFromCursor(Cursor cursor) {

        String raw = getCursorString(cursor, DSD_STORE_LIST.FIELD_RAW);

        return new Gson().fromJson(raw, StoreLocation.class);
    }

    /**
     * The input is wrapped in a fixed prefix and suffix before hashing, and the 16-byte digest is
     * Base64-encoded without line breaks into a 24-character string. By string concatenation a
     * null input hashes the same as the text "null". getBytes uses the platform default charset.
     * If MD5 is unavailable, the error is logged and an empty string is returned.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);

            digest.update(("+-+-" + s + "-+-+").getBytes());
            byte[] messageDigest = digest.digest();

            return Base64.encodeToString(messageDigest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            Log.w(TAG, e);
        }
        return "";
    }

    private static String hashUserId(String userId) {
        return md5(userId);
    }

    /**
     * UNIQUE(USER_ID, STORE_ID) is the key that the CONFLICT_REPLACE insert in addStoreLocation
     * relies on.
     */
    public static class DSD_STORE_LIST {

        private static final String FIELD_USER_ID = "USER_ID";
        private static final String FIELD_STORE_ID = "STORE_ID";
        private static final String FIELD_LAT = "LAT";
        private static final String FIELD_LNG = "LNG";
        private static final String FIELD_ADDED_DATE = "ADDED_DATE";
        private static final String FIELD_RAW = "RAW";

        public static final String TABLE = "DSD_Store_List";

        public static final String DROP_TABLE = String.format("DROP TABLE IF EXISTS %s;", TABLE);
        public static final String CREATE_TABLE = String.format(""
                        + "CREATE TABLE IF NOT EXISTS %s  ( "
                        + "%s TEXT NOT NULL, "
                        + "%s TEXT NOT NULL, "
                        + "%s NUMBER NOT NULL, "
                        + "%s NUMBER NOT NULL, "
                        + "%s NUMBER NOT NULL, "
                        + "%s TEXT NOT NULL, "
                        + "UNIQUE(%s, %s));",
                TABLE, FIELD_USER_ID, FIELD_STORE_ID, FIELD_ADDED_DATE, FIELD_LAT, FIELD_LNG, FIELD_RAW, FIELD_USER_ID, FIELD_STORE_ID);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DSD_STORE_LIST.CREATE_TABLE);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because creation uses IF NOT EXISTS, the existing table keeps its schema and rows.
        onCreate(db);
    }

    public void addStoreLocation(StoreLocation storeLocation) {
        // The store is saved under the user name of the current login session.
        LoginSessionSingleton loginSessionSingleton = LoginSessionSingleton.getInstance(mAppContext);
        addStoreLocation(loginSessionSingleton.getUserName(), storeLocation);
    }

    public void addStoreLocation(String userId, StoreLocation storeLocation) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            ContentValues values = valuesFromStoreLocation(userId, storeLocation);
            // On a clash of hashed user and store number, SQLite deletes the old row and inserts
            // the new one, which refreshes ADDED_DATE and moves the store to the front of the date
            // order.
            db.insertWithOnConflict(DSD_STORE_LIST.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.w(TAG, ex);
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    public void deleteStoreLocation(String storeNumber) {
        LoginSessionSingleton loginSessionSingleton = LoginSessionSingleton.getInstance(mAppContext);
        deleteStoreLocation(loginSessionSingleton.getUserName(), storeNumber);
    }

    public void deleteStoreLocation(String userId, String storeNumber) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            // The user argument is hashed to match the stored USER_ID; deleting a row that does
            // not exist removes nothing and raises no error.
            String selection = String.format("%s = ? AND %s = ?",
                    DSD_STORE_LIST.FIELD_USER_ID,
                    DSD_STORE_LIST.FIELD_STORE_ID);
            String[] selectionArgs = {hashUserId(userId), storeNumber};
            db.delete(DSD_STORE_LIST.TABLE, selection, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.w(TAG, ex);
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    public List<StoreLocation> getStoreLocations() {
        LoginSessionSingleton loginSessionSingleton = LoginSessionSingleton.getInstance(mAppContext);
        return getStoreLocations(loginSessionSingleton.getUserName());
    }

    public List<StoreLocation> getStoreLocations(String userId) {
        Cursor cursor = null;

        final ArrayList<StoreLocation> storeLocations = new ArrayList<StoreLocation>();
        try {
            SQLiteDatabase db = getReadableDatabase();

            // Only RAW is fetched, because storeLocationFromCursor needs nothing else.
            String[] columns = {
                    DSD_STORE_LIST.FIELD_RAW
            };

            String selection = String.format("%s = ?",
                    DSD_STORE_LIST.FIELD_USER_ID);
            String[] selectionArgs = {hashUserId(userId)};

            // Newest first; if no distance sort follows, this is the order returned.
            String orderBy = String.format("%s DESC", DSD_STORE_LIST.FIELD_ADDED_DATE);

            cursor = db.query(
                    DSD_STORE_LIST.TABLE,  // The table to query
                    columns,                               // The columns to return
                    selection,                                // The columns for the WHERE clause
                    selectionArgs,                            // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    orderBy                                    // The sort order

            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    StoreLocation storeLocation = storeLocationFromCursor(cursor);
                    storeLocations.add(storeLocation);
                } while (cursor.moveToNext());
            }

            if(storeLocations.size() > 0){

                // The last best known location comes from the application's check-in utility.
                final Location location = IMSBYODAppliction.getInstance().getDSDCheckInUtility().getLastBestKnownLocation();

                // The newest store serves as a probe; if its distance is not positive (for
                // example, zero), the newest-first order is kept.
                double distance = LocationMathUtil.getDistanceFromStore(location, storeLocations.get(0));

                if(distance > 0){
                    // Nearest first. Collections.sort is stable, so stores at equal distance keep
                    // the newest-first order: with A at 5, B at 2 and C at 2 listed in date order
                    // A, B, C, the result is B, C, A. The distances are recomputed on every
                    // comparison.
                    Collections.sort(storeLocations, new Comparator<StoreLocation>() {
                        @Override
                        public int compare(StoreLocation lhs, StoreLocation rhs) {
                            double lhsDistance = LocationMathUtil.getDistanceFromStore(location, lhs);
                            double rhsDistance = LocationMathUtil.getDistanceFromStore(location, rhs);
                            return Double.compare(lhsDistance, rhsDistance);
                        }
                    });
                }

            }

        } catch (Exception ex) {
            // Errors are logged, and the list is returned with whatever was collected before the
            // failure.
            Log.w(TAG, ex);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception ex) {

            }
        }
        return storeLocations;
    }
}
