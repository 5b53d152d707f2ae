/*
 * Wraps one receiver and its intent filter so it can be registered with and unregistered from
 * LocalBroadcastManager through repeated calls without double registration. A flag tracks the
 * state: register acts only while it is false, unregister only while it is true, so both can be
 * called any number of times in any order.
 */
package com.zalnovo.sparc.imsbyod.ui.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class AutoRegisteredBroadcastReceiver {
  private boolean mIsRegistered = false;
  private IntentFilter mIntentFilter = null;
  private Context mAppContext = null;
  private final BroadcastReceiver mReciever;

  public AutoRegisteredBroadcastReceiver(BroadcastReceiver reciever, IntentFilter filter, Context appContext) {
    mAppContext = appContext;
    mReciever = reciever;
    mIntentFilter = filter;
  }

  public AutoRegisteredBroadcastReceiver(BroadcastReceiver reciever, String actionFilter, Context appContext) {
    mReciever = reciever;
    mAppContext = appContext;
    // Builds a filter that matches only the one given action.
    mIntentFilter = new IntentFilter(actionFilter);
  }

  public void unregisterReciever() {
    if (mIsRegistered) {
      LocalBroadcastManager.getInstance(mAppContext).unregisterReceiver(mReciever);
    }
    mIsRegistered = false;
  }

  public void registerReciever() {

    if (!mIsRegistered) {
      LocalBroadcastManager.getInstance(mAppContext).registerReceiver(mReciever, mIntentFilter);
    }
    mIsRegistered = true;
  }
}
