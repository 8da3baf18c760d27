/*
 * Starts EasyListSyncService with the same intent it receives, retargeted to that class so the
 * action and extras reach the service.
 */
package com.pelvitec.asimov.easylist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards received intents to {@link EasyListSyncService}.
 */
public class EasyListSyncCheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClass(context, EasyListSyncService.class);
        context.startService(intent);
    }
}
