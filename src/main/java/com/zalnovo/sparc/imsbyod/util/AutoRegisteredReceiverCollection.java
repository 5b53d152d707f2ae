package com.zalnovo.sparc.imsbyod.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.zalnovo.sparc.imsbyod.ui.activity.base.AutoRegisteredBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps local broadcast receivers that follow their owner's resume and pause cycle, the same way
 * BaseFragment does it by hand, so activities and singletons can share it.
 */
public class AutoRegisteredReceiverCollection {

    private final Context mAppContext;
    private final List<AutoRegisteredBroadcastReceiver> mRecievers =
            new ArrayList<AutoRegisteredBroadcastReceiver>();

    public AutoRegisteredReceiverCollection(Context context) {
        // Only the application context is kept, so the collection never holds an activity.
        mAppContext = context.getApplicationContext();
    }

    /**
     * The receiver is first registered at the next onResume, not here.
     */
    public void addBroadcastReciever(BroadcastReceiver receiver, String actionFilter) {
        mRecievers.add(new AutoRegisteredBroadcastReceiver(receiver, actionFilter, mAppContext));
    }

    public void addBroadcastReciever(BroadcastReceiver receiver, IntentFilter filter) {
        mRecievers.add(new AutoRegisteredBroadcastReceiver(receiver, filter, mAppContext));
    }

    /**
     * Registering is idempotent per receiver, so calling this twice without a pause is harmless.
     */
    public void onResume() {
        for (AutoRegisteredBroadcastReceiver reciever : mRecievers) {
            reciever.registerReciever();
        }
    }

    public void onPause() {
        for (AutoRegisteredBroadcastReceiver reciever : mRecievers) {
            reciever.unregisterReciever();
        }
    }

    /**
     * Unregisters before forgetting, so no receiver stays registered with nothing left to remove
     * it.
     */
    public void clear() {
        onPause();
        mRecievers.clear();
    }
}
