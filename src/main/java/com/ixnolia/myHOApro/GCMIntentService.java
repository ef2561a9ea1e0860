/*
 * GCMBaseIntentService calls these callbacks. Each one reports through displayMessage.
 * onRegistered also forwards the new id to ServerUtilities.register along with MainActivity's
 * static name and email. onMessage reads the "message" extra and raises a status bar notification
 * with it.
 */
package com.ixnolia.myHOApro;

import static com.ixnolia.myHOApro.CommonUtilities.displayMessage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.ixnolia.library.R;

/**
 * Receives the GCM registration id (sent on to the app's server) and push messages (shown on
 * MainActivity's log and as a notification that opens NextActivity).
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super();
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		displayMessage(context, context.getString(R.string.gcm_registered));
		// The static MainActivity.name and MainActivity.email must already hold this user's values
		// when registration completes, since the server record is made from them.
		ServerUtilities.register(context, MainActivity.name, MainActivity.email, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		displayMessage(context, context.getString(R.string.gcm_unregistered));
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getExtras().getString("message");
		displayMessage(context, message);
		generateNotification(context, message);
	}

	@Override
	protected void onError(Context context, String errorId) {
		displayMessage(context, context.getString(R.string.gcm_error, errorId));
	}

	/**
	 * Shows the message in the status bar; a tap opens NextActivity.
	 */
	private static void generateNotification(Context context, String message) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, NextActivity.class);
		// NEW_TASK is needed because the intent starts from a service context; CLEAR_TOP brings
		// back an existing NextActivity and clears what is above it.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		// Channels exist from Android O on; creating the "push" channel again on later messages
		// leaves it unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("push",
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "push");
		} else {
			builder = new Notification.Builder(context);
		}
		Notification notification = builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(message)
				.setContentIntent(intent).setAutoCancel(true).build();
		// The fixed id 0 makes each new message replace the previous notification instead of
		// stacking.
		notificationManager.notify(0, notification);
	}
}
