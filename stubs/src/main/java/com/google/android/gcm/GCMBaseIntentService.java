// Stand-in for the GCM client library (see GCMRegistrar): the base of the app's GCMIntentService. A
// registration id is stored and passed to onRegistered, a message to onMessage, on a worker thread as the
// library's intent service does.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {
    private static final String TAG = "GCMBaseIntentService";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        handle(getApplicationContext(), intent);
    }

    final void handle(Context context, Intent intent) {
        if (GCMConstants.INTENT_FROM_GCM_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent);
            return;
        }
        String regId = intent.getStringExtra(GCMConstants.EXTRA_REGISTRATION_ID);
        if (regId != null) {
            GCMRegistrar.setRegistrationId(context, regId);
            onRegistered(context, regId);
        } else {
            onError(context, intent.getStringExtra(GCMConstants.EXTRA_ERROR));
        }
    }

    /** The push service would start the app's intent service; here the intent is handled on a worker thread. */
    static void runIntentInService(final Context context, final Intent intent, final String className) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((GCMBaseIntentService) Class.forName(className).newInstance()).handle(context, intent);
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "no " + className, e);
                }
            }
        }, "GCMIntentService").start();
    }
}
