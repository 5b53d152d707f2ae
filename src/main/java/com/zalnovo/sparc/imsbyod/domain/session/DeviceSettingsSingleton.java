/*
 * Holds the current DeviceSettings in memory, loaded on creation from JSON cached in the default
 * SharedPreferences. setNewDeviceSettings replaces them, writes the JSON back with a synchronous
 * commit and stamps the refresh time. setFallbackSettings fills in settings only when none exist,
 * and checkNeedsSettingsRefresh compares seconds elapsed since the stamp with the settings' own
 * refresh interval.
 */
package com.zalnovo.sparc.imsbyod.domain.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zalnovo.sparc.imsbyod.domain.model.DeviceSettings;

import java.util.Date;

public class DeviceSettingsSingleton {

    // ==========================================================================
    // Constants
    // ==========================================================================

    private static final String PREF_DEFAULT_SETTINGS = DeviceSettingsSingleton.class.getName() + ".PREF_DEFAULT_SETTINGS";

    // ==========================================================================
    // Singleton code
    // ==========================================================================

    private static DeviceSettingsSingleton sInstance;

    private SharedPreferences prefs;

    private DeviceSettings settings;
    private long lastSettingsRefresh = 0;

    private DeviceSettingsSingleton(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(PREF_DEFAULT_SETTINGS, null);
        // With no cached string Gson returns null, so settings stays null until a fallback or new
        // settings arrive.
        settings = new Gson().fromJson(json, DeviceSettings.class);
    }

    public static synchronized DeviceSettingsSingleton getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceSettingsSingleton(context);
        }

        return sInstance;
    }

    public void setFallbackSettings(String json) {
        // Existing settings take priority; a fallback is not persisted and does not set the
        // refresh time.
        if(settings == null) {
            // Set "default" settings from JSON
            settings = new Gson().fromJson(json, DeviceSettings.class);
        }
    }

    public DeviceSettings getSettings() {
        // sanitize is called on the held object on every read.
        if(settings != null) { settings.sanitize(); }
        return settings;
    }

    public boolean checkNeedsSettingsRefresh() {
        boolean needsRefresh = true;

        long currentTime = new Date().getTime();
        // lastSettingsRefresh starts at 0 and is not saved, so a new process asks for a refresh at
        // once. Example: interval 3600, refreshed 600 s ago, gives false; null settings always
        // give true.
        long secondsPassed = ((currentTime - lastSettingsRefresh) / 1000);
        if(settings != null && secondsPassed < settings.getDeviceSettingsRefreshInterval()) {
            needsRefresh = false;
        }

        return needsRefresh;
    }

    public void setNewDeviceSettings(DeviceSettings newSettings) {
        settings = newSettings;
        String json = new Gson().toJson(settings);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_DEFAULT_SETTINGS, json);
        editor.commit();

        lastSettingsRefresh = (new Date()).getTime();
    }
}
