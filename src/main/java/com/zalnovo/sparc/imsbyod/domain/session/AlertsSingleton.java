/*
 * Keeps one process-wide in-memory list of Alert objects and mirrors it to the default
 * SharedPreferences as one JSON string, wrapped in an AlertJsonModel and keyed by this class's
 * name. restore fills the list from that string only while the list is empty. persist overwrites
 * the string with the whole current list. Additions stay in memory until persist runs, while
 * clearAlertsList clears and persists in one call.
 */
package com.zalnovo.sparc.imsbyod.domain.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zalnovo.sparc.imsbyod.domain.session.alert.Alert;
import com.zalnovo.sparc.imsbyod.domain.session.alert.AlertJsonModel;

import java.util.ArrayList;
import java.util.List;

public final class AlertsSingleton {


    // Preference constants
    private static final String PREF_STORE_ALERTS = AlertsSingleton.class.getName();


    // ==========================================================================
    // Singleton code
    // ==========================================================================

    private static AlertsSingleton instance = null;
    private AlertsSingleton() {}
    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot each
     * build one.
     */
    public static synchronized AlertsSingleton getInstance() {
        if (instance == null) {
            instance = new AlertsSingleton();
        }
        return instance;
    }


    // ==========================================================================
    // Object
    // ==========================================================================

    private List<Alert> mAlerts = new ArrayList<Alert>();
    private SharedPreferences prefs = null;


    // ==========================================================================
    // Data Access
    // ==========================================================================

    public List<Alert> getAlertsList() {
        // Returns the held list itself, not a copy, and edits made through it reach preferences
        // only when persist is next called.
        return mAlerts;
    }
    public int getAlertsListCount() {
        return mAlerts.size();
    }
    public synchronized void clearAlertsList(Context appContext) {
        mAlerts.clear();
        // Writing at once means a later restore, which reads only into an empty list, also finds
        // an empty stored list.
        persist(appContext);
    }
    public synchronized void addToAlertsList(Alert alert) {
        // Not persisted here; call persist afterwards if the alert must survive a restart.
        mAlerts.add(alert);
    }


    /** return shared prefs object */
    private SharedPreferences getPreferences(Context context) {
        if ( prefs == null ) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    /** Retrieve list of alerts from preferences if available */
    public synchronized void restore(Context appContext) {
        // A non-empty in-memory list wins, so repeated restores neither duplicate nor overwrite
        // alerts already held.
        if (mAlerts.size() == 0) {
            if (getPreferences((appContext)).contains(PREF_STORE_ALERTS))
            {
                String prefJSON = getPreferences(appContext).getString(PREF_STORE_ALERTS, "{}");
                Gson gson = new Gson();
                AlertJsonModel alerts = gson.fromJson(prefJSON, AlertJsonModel.class);

                // Replaces the list reference with the deserialized one; a null model or null list
                // leaves the current empty list in place.
                if (alerts != null && alerts.getAlerts() != null) {
                    mAlerts = alerts.getAlerts();
                }
            }
        }

    }

    /** Persist list of alerts to preferences */
    public synchronized void persist(Context appContext) {
        AlertJsonModel alerts = new AlertJsonModel();
        alerts.setAlerts(mAlerts);

        Gson gson = new Gson();
        String prefJSON = gson.toJson(alerts);

        SharedPreferences.Editor edit = getPreferences(appContext).edit();
        edit.putString(PREF_STORE_ALERTS, prefJSON);
        // commit writes synchronously, blocking the caller until the write finishes.
        edit.commit();
    }

}
