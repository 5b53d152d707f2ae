/*
 * Routes local broadcasts from the intent services to a listener's success or failure callback by
 * their integer STATUS extra, passing itself so the listener knows which receiver fired.
 */
package com.zalnovo.sparc.imsbyod.domain.service.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseBroadcastReceiver extends BroadcastReceiver {
    public interface BaseBroadcastReceiverResponse {
        void onServiceSuccess(BaseBroadcastReceiver receiver, Context ctx, Intent data);
        void onServiceFailure(BaseBroadcastReceiver receiver, Context ctx, Intent data);
    }

    private final BaseBroadcastReceiverResponse mResponse;

    public BaseBroadcastReceiver(BaseBroadcastReceiverResponse response) {
        mResponse = response;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only an intent that carries STATUS equal to SUCCESS counts as success; an intent without
        // STATUS, such as the bare ON_ALERT broadcast, goes to onServiceFailure.
        if (intent.hasExtra("STATUS") &&
                intent.getIntExtra("STATUS", BaseIntentService.STATUS_CODE.SUCCESS ) == BaseIntentService.STATUS_CODE.SUCCESS) {
            mResponse.onServiceSuccess(this, context, intent);
        } else {
            mResponse.onServiceFailure(this, context, intent);
        }
    }

}
