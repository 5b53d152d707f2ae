/*
 * Application subclass that wires up app-wide services at startup. It sets the API base URL and a
 * version header built from the package version, restores alerts, and creates the location and DSD
 * check-in utilities. It then keeps the DSD check-in state current in two ways: a lifecycle
 * callback rechecks the geofence whenever an activity resumes or pauses, and a timer calls
 * passiveUpdate every minute. The instance is kept in a static field so that other classes, such
 * as LoginSessionSingleton, can reach the DSD utility; getInstance returns null until onCreate has
 * run.
 */
package com.zalnovo.sparc.imsbyod.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import com.zalnovo.sparc.imsbyod.R;
import com.zalnovo.sparc.imsbyod.domain.service.ApiUrls;
import com.zalnovo.sparc.imsbyod.domain.session.AlertsSingleton;
import com.zalnovo.sparc.imsbyod.domain.session.DSDCheckInUtility;
import com.zalnovo.sparc.imsbyod.ui.activity.base.AutoRegisteredBroadcastReceiver;
import com.zalnovo.sparc.imsbyod.util.ActivityLifecycleCallbacksAdapter;
import com.zalnovo.sparc.imsbyod.util.Log;
import com.zalnovo.sparc.imsbyod.util.location.BaseLocationUtility;
import com.zalnovo.sparc.imsbyod.util.push.PushUtil;

import java.util.Timer;
import java.util.TimerTask;

public class IMSBYODAppliction extends Application {

    private AutoRegisteredBroadcastReceiver mRegisteredReceiver;
    private DSDCheckInUtility mDSDCheckInUtility;
    private BaseLocationUtility mLocationUtility;
    private static IMSBYODAppliction mInstance;
    private Timer mTimer;
    /**
     * Runs on the Timer's background thread, not the main thread. It needs mDSDCheckInUtility,
     * which onCreate assigns before scheduling this task.
     */
    private TimerTask mGeoUpdate = new TimerTask() {
        @Override
        public void run() {
            mDSDCheckInUtility.passiveUpdate();
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, so code called later in onCreate can already use getInstance().
        mInstance = this;

        PushUtil.init(this);
        PushUtil.setPushEnabled(this, true);

        ApiUrls.setBaseUrl("https://api.vendorhub.example/api/");

        // This placeholder goes into the version header if the package lookup fails.
        String appVersionName = "???";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionName = info.versionName;
            String[] appVersionNameSplits = appVersionName.split("\\.");
            appVersionName = appVersionNameSplits[0];
            for(int i = 1; i < 3 && i < appVersionNameSplits.length; ++i)
                appVersionName += "." + appVersionNameSplits[i];
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(IMSBYODAppliction.class.getName(), e);
        }

        //
        // Enable WebView debugging, if this is a debug build
        //
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // WebView content debugging is switched on only for debuggable builds running KitKat
            // or later.
            if((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
                enableWebContentDebug();
            }
        }

        // The trimmed version is formatted into the api_version_header string resource and handed
        // to ApiUrls.
        String appVersionHeader = getResources().getString(R.string.api_version_header, appVersionName);
        ApiUrls.setAppVersionHeader(appVersionHeader);


        // Restore the persisted state of AlertsSingleton
        AlertsSingleton.getInstance().restore(getApplicationContext());

        // The location utility must exist before the DSD utility, which is built with it. Both
        // must exist before the callbacks and the timer below use mDSDCheckInUtility.
        mLocationUtility = BaseLocationUtility.newInstance(this);
        mDSDCheckInUtility = DSDCheckInUtility.getInstance(this, mLocationUtility);

        registerActivityLifecycleCallbacks(new IMSBYODActivityLifecycleCallback());
        mDSDCheckInUtility.start();

        mTimer = new Timer();
        // The first run is immediate, then the task repeats every 60,000 ms at a fixed rate.
        mTimer.scheduleAtFixedRate(mGeoUpdate, 0, 60 * 1000);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void enableWebContentDebug(){
        WebView.setWebContentsDebuggingEnabled(true);
    }

    /**
     * Wraps and registers the receiver; only the latest wrapper is kept in mRegisteredReceiver.
     */
    protected void addBroadcastReciever(BroadcastReceiver receiver, String actionFilter){
        mRegisteredReceiver  = new AutoRegisteredBroadcastReceiver(receiver, actionFilter, this);
        mRegisteredReceiver.registerReciever();
    }

    public static IMSBYODAppliction getInstance(){
        return mInstance;
    }

    public DSDCheckInUtility getDSDCheckInUtility() {
        return mDSDCheckInUtility;
    }

    public BaseLocationUtility getLocationUtility() {
        return mLocationUtility;
    }

    /**
     * Rechecks the current geofence on every activity resume and on every pause.
     */
    private class IMSBYODActivityLifecycleCallback extends ActivityLifecycleCallbacksAdapter {

        @Override
        public void onActivityResumed(Activity activity) {
            mDSDCheckInUtility.checkCurrentGeofence();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mDSDCheckInUtility.checkCurrentGeofence();
        }
    }
}
