// Stand-in for the GCM client library (see GCMRegistrar): the receiver the app's manifest declares for the
// push service's intents; it hands each one to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        GCMBaseIntentService.runIntentInService(context.getApplicationContext(), intent,
                context.getPackageName() + ".GCMIntentService");
    }
}
