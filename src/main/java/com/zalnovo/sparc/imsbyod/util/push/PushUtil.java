/*
 * Sets up the Parse push client and keeps an on/off push flag in the default shared preferences;
 * setting the flag does not touch Parse itself.
 */
package com.zalnovo.sparc.imsbyod.util.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.zalnovo.sparc.imsbyod.R;

public class PushUtil
{
    private static String TAG = PushUtil.class.getName();
    /**
     * The key is the class name plus ".IS_ENABLED", so it stays apart from other keys in the
     * shared default file.
     */
    private static String IS_ENABLED = TAG + ".IS_ENABLED";

    public static void init(Context context)
    {
        Context appCntx = context.getApplicationContext();
        // Parse requires the local datastore to be enabled before initialize is called.
        Parse.enableLocalDatastore(appCntx);
        Parse.initialize(appCntx, appCntx.getString(R.string.parse_app_id), appCntx.getString(R.string.parse_client_id));
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    public static void setPushEnabled(Context context, boolean enabled)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(IS_ENABLED, enabled);
        // commit writes synchronously, so a following isPushEnabled sees the new value.
        editor.commit();
    }

    public static boolean isPushEnabled(Context context)
    {
        // Push counts as enabled until it has been explicitly turned off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_ENABLED, true);
    }
}
