/*
 * Keeps the login session in one process-wide instance whose fields mirror entries in the default
 * SharedPreferences. The constructor loads these entries, and update, the setters and clear write
 * them back, mostly with a synchronous commit. A login goes through update, which calls
 * initSession to reset the in-memory token, timing, permissions and per-session flags, then
 * persists them along with the store location. logout asks AuthenticationService to check out,
 * then clear wipes the session by calling update with empty values. Permission checks and the
 * read-only view toggle read this state and the application's DSD check-in utility.
 */
package com.zalnovo.sparc.imsbyod.domain.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.zalnovo.sparc.imsbyod.domain.model.AuthenticationResponse;
import com.zalnovo.sparc.imsbyod.domain.model.CheckInRequest;
import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;
import com.zalnovo.sparc.imsbyod.domain.service.auth.AuthenticationService;
import com.zalnovo.sparc.imsbyod.ui.IMSBYODAppliction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A singleton to store various session-related information, such as the auth token, store ID, etc.
 */
public final class LoginSessionSingleton {
    private static final String TAG = LoginSessionSingleton.class.getName();

    /**
     * Each key is prefixed with the class name, which namespaces these entries within the default
     * preferences file.
     */
    private static final String  PREF_TOKEN = TAG+".TOKEN";
    private static final String  PREF_STORE_JSON = TAG+".STORE_JSON";
    private static final String  PREF_START = TAG+".START";
    private static final String  PREF_TTL   = TAG+".TTL";
    private static final String  PREF_READONLY   = TAG+".READONLY";
    private static final String  PREF_CHECK_IN_TOKEN = TAG+".CHECK_IN_TOKEN";
    private static final String  PREF_PERMS = TAG+".PERMS";
    private static final String  PREF_REACHED_HOME = TAG+".PREF_REACHED_HOME";
    private static final String  PREF_USERNAME = TAG+".PREF_USERNAME";
    private static final String  PREF_CACHE_GEOFREEDOM = TAG+".PREF_CACHE_GEOFREEDOM";
    private static final String  PREF_DSD_SHOW_INFORMATION_DIALOG = TAG+".PREF_DSD_SHOW_INFORMATION_DIALOG";

    /**
     * Created lazily by getInstance; the Context from the first call is kept in this static field
     * for the life of the process.
     */
    private static LoginSessionSingleton mInstance = null;

    private Context mAppContext;
    private SharedPreferences mPrefs;
    /**
     * Permission names from the last login; duplicates collapse because this is a set.
     */
    private Set<String> mPermissions;
    private boolean mReachedHome;

    private String  mSessionToken = "";
    private String  mCheckInToken  = "";
    /**
     * Epoch milliseconds when initSession last ran; -1 when nothing has been stored yet.
     */
    private long    mSessionStartTimestamp = 0;
    /**
     * Session lifetime in milliseconds, already converted from the seconds passed to initSession.
     */
    private long    mTTLDuration = 0;
    private boolean mIsReadOnly;

    private StoreLocation mStore;

    /**
     * Flags that live only in memory for one session; initSession replaces this object, so they
     * reset on each login or clear.
     */
    private SESSION_VARS sessionVars = new SESSION_VARS();

    /**
     * Singleton
     */
    private LoginSessionSingleton(Context appContext) {
        mAppContext = appContext;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);

        mSessionToken = mPrefs.getString(PREF_TOKEN, "");
        mStore = readStoreLocation();
        // With the -1 defaults for start and TTL, hasExpired reports true on a fresh install,
        // because the elapsed time (now + 1) exceeds -1.
        mSessionStartTimestamp = mPrefs.getLong(PREF_START, -1);
        mTTLDuration = mPrefs.getLong(PREF_TTL, -1);
        // With nothing stored, the session counts as read-only.
        mIsReadOnly = mPrefs.getBoolean(PREF_READONLY,true);
        mPermissions = mPrefs.getStringSet(PREF_PERMS, new HashSet<String>());
        mReachedHome = mPrefs.getBoolean(PREF_REACHED_HOME, false);
        mCheckInToken = mPrefs.getString(PREF_CHECK_IN_TOKEN, "");
    }

    public static LoginSessionSingleton getInstance(Context applicationContext){
        // Once the instance exists, later calls ignore their Context argument.
        if(mInstance == null){
            mInstance = new LoginSessionSingleton(applicationContext);
        }

        return mInstance;
    }

    public String getCheckInToken(){
        return mCheckInToken;
    }

    /**
     * apply() writes asynchronously, unlike the commit() used by most other setters.
     */
    public void setCheckInToken(String token){
        mCheckInToken = token;
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putString(PREF_CHECK_IN_TOKEN, token);
        edit.apply();
    }

    public void logout(CheckInRequest.CheckOutType reason){
        // Checkout is requested only when a check-in token exists. The intent captures the session
        // token before clear() blanks it, so this block must stay ahead of clear().
        if(!TextUtils.isEmpty(mCheckInToken)) {
            Intent checkOutIntent = new Intent(mAppContext, AuthenticationService.class);
            checkOutIntent.setAction(AuthenticationService.ACTION.CHECKOUT);
            checkOutIntent.putExtra(AuthenticationService.DATA_EXTRA.CHECK_IN_TOKEN, mCheckInToken);
            checkOutIntent.putExtra(AuthenticationService.DATA_EXTRA.CHECK_OUT_REASON, reason.name());
            checkOutIntent.putExtra(AuthenticationService.DATA_EXTRA.SESSION_TOKEN, getSessionToken());
            mAppContext.startService(checkOutIntent);
        }

        // clear() resets the session token, TTL, permissions and stored store JSON, but leaves the
        // check-in token and user name in preferences.
        clear();
        IMSBYODAppliction.getInstance().getDSDCheckInUtility().logout();
    }

    /**
     * Restores the store written by saveStoreLocation; a blank entry or a store without a store
     * number yields null.
     */
    private StoreLocation readStoreLocation(){
        String storeJson = mPrefs.getString(PREF_STORE_JSON, "");
        Gson gson = new Gson();
        StoreLocation store = gson.fromJson(storeJson, StoreLocation.class);
        if(store == null || store.getStoreNumber() == null){
            store = null;
        }

        return store;
    }

    /**
     * For a null or numberless store, the stored JSON is blanked; only a store that has a number
     * is also assigned to mStore.
     */
    private void saveStoreLocation(StoreLocation loc){
        if(loc == null || loc.getStoreNumber() == null){
            SharedPreferences.Editor edit = mPrefs.edit();
            edit.putString(PREF_STORE_JSON, "");
            edit.commit();
        } else {
            Gson gson = new Gson();
            String storeJson = gson.toJson(loc);
            SharedPreferences.Editor edit = mPrefs.edit();
            edit.putString(PREF_STORE_JSON, storeJson);
            edit.commit();
            mStore = loc;
        }
    }

    /**
     * ttlDuration arrives in seconds and is kept in milliseconds, so 3600 becomes 3,600,000. The
     * start time is set to now, and sessionVars is replaced so per-session flags reset. Nothing is
     * persisted here; update does that.
     */
    public void initSession(String token, long ttlDuration, List<String> permissions){
        mSessionToken = token;
        mTTLDuration = ttlDuration * 1000;
        mSessionStartTimestamp = new Date().getTime();
        mPermissions = convertStringListToSet(permissions);

        sessionVars = new SESSION_VARS();
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public void clear(){
        setReachedHome(false);
        // In initSession the -1 TTL becomes -1000 ms, so hasExpired returns true from then on,
        // since the elapsed time since the new start is not below zero.
        update(null, true, "", -1L, new ArrayList<String>());
    }

    /**
     * The session is expired once more than mTTLDuration ms have passed since the start. For
     * example, with a start of 1,000 and a TTL of 3,600,000, it turns true after time 3,601,000.
     */
    public boolean hasExpired(){
        long currentTime = new Date().getTime();
        long elapsed = currentTime - mSessionStartTimestamp;
        return(elapsed > mTTLDuration);
    }

    public boolean hasReachedHome(){
        return mReachedHome;
    }

    /**
     * Unpacks a server auth response into the general update, then removes the
     * PREF_CACHE_GEOFREEDOM entry, which only this overload does.
     */
    public void update(StoreLocation store, AuthenticationResponse response) {
        update(
                store,
                response.getIsReadOnly(),
                response.getToken(),
                response.getExpires(),
                response.getPermissions()
        );
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.remove(PREF_CACHE_GEOFREEDOM);
        edit.commit();
    }

    /**
     * Update session stuff
     * @param store the store location
     * @param isReadOnly is this session a read-only session.
     * @param sessionToken the auth token.
     */
    public void update(StoreLocation store, boolean isReadOnly, String sessionToken, long ttlDuration, List<String> permissions){
        // Runs first, so the values written below hold the converted TTL and the fresh start time.
        initSession(sessionToken, ttlDuration, permissions);
        mIsReadOnly = isReadOnly;

        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(PREF_TOKEN, mSessionToken);
        edit.putLong(PREF_START, mSessionStartTimestamp);
        edit.putLong(PREF_TTL, mTTLDuration);
        edit.putBoolean(PREF_READONLY, mIsReadOnly);
        // Only the stored reached-home flag is reset here; the mReachedHome field is left as it
        // was.
        edit.putBoolean(PREF_REACHED_HOME, false);
        edit.putStringSet(PREF_PERMS, convertStringListToSet(permissions));
        // saveStoreLocation commits its own editor before this editor is committed.
        saveStoreLocation(store);

        edit.commit();
    }

    /**
     * Copies the list into a new HashSet and drops duplicates; the list must not be null, because
     * addAll rejects null.
     */
    public Set<String> convertStringListToSet(List<String> perms){
        Set<String> out = new HashSet<>();
        out.addAll(perms);
        return out;
    }

    public void setReachedHome(boolean b){
        mReachedHome = b;
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putBoolean(PREF_REACHED_HOME, b);
        edit.commit();
    }

    public StoreLocation getStore(){
        return mStore;
    }

    public void setStore(StoreLocation store){
        saveStoreLocation(store);
    }

    public String getStoreNumber(){
        return (mStore == null)
                ? null
                : mStore.getStoreNumber();
    }

    /**
     * Expects a store with an address to be set. String concatenation turns a null part into the
     * text null, so a missing state gives, for example, Springfield, null.
     */
    public String getStoreCityState(){
        String city = mStore.getAddress().getCity();
        String state = mStore.getAddress().getState();
        return String.format("%s, %s", (""+city), (""+state));
    }

    /**
     * Read straight from preferences on each call rather than cached; clear() does not remove it.
     */
    public String getUserName(){
        SharedPreferences  prefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        return prefs.getString(PREF_USERNAME, "");
    }

    public void setUserName(String userName){
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putString(PREF_USERNAME, userName);
        edit.commit();
    }

    //
    // DSD
    //

    public ArrayList<String> getPermissions(){
        // Returns a copy, so callers cannot change the stored permission set.
        return new ArrayList<String>(mPermissions);
    }
    /**
     * The scan ignores case, so a stored permission of dsd satisfies a check for DSD.
     */
    private boolean checkPermission(String permName){
        List<String> all = getPermissions();
        boolean found = false;
        for(String perm: all){
            if(perm.equalsIgnoreCase(permName)){
                found = true;
                break;
            }
        }

        return found;
    }

    public boolean isDSDUser() {
        return checkPermission("DSD");
    }

    /**
     * Returns the previous flag and then sets it. The first call in a session returns false, and
     * every later call returns true until initSession replaces sessionVars.
     */
    public boolean hasViewedDSDInformationDialog() {
        boolean response = sessionVars.hasViewedSDSInformationDialog;
        sessionVars.hasViewedSDSInformationDialog = true;
        return response;
    }

    /**
     * Persisted across sessions, and defaults to true until setShouldShowInformationDialog stores
     * false.
     */
    public boolean shouldShowInformationDialog() {
        return  mPrefs.getBoolean(PREF_DSD_SHOW_INFORMATION_DIALOG, true);
    }

    public void setShouldShowInformationDialog(boolean b) {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putBoolean(PREF_DSD_SHOW_INFORMATION_DIALOG, b);
        edit.apply();
    }

    private static class SESSION_VARS{
        private boolean hasViewedSDSInformationDialog = false;
    }

    /**
     * Enables each view unless the DSD check-in utility's state is READ_ONLY; the session's own
     * mIsReadOnly flag is not consulted.
     */
    public void diableIfReadOnly(View... views) {
        for(View v: views) {
            v.setEnabled(IMSBYODAppliction.getInstance().getDSDCheckInUtility().getState() != DSDCheckInUtility.CheckInState.READ_ONLY);
        }
    }
}
