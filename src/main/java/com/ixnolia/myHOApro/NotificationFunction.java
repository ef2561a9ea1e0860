/*
 * Each public method starts a Fetch task, which posts name-value pairs to a path under base_url
 * and parses the reply with Gson into the requested model class. Fetch updates one of three static
 * counters according to the result type and then posts the model. The counters are shared by all
 * callers, so the fetch that completes last sets the value. invoicecount and
 * getAllNotificationCounts send the same counts request; invoicecount returns the stored number.
 */
package com.ixnolia.myHOApro;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.ixnolia.library.R;
import com.ixnolia.myHOApro.api.model.Counts;
import com.ixnolia.myHOApro.api.model.MessageLists;
import com.ixnolia.myHOApro.api.model.NotificationResponse;
import com.ixnolia.myHOApro.api.model.ReplyMessageList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the side menu's counts in the background and posts the results on EventBus from the
 * main thread (onPostExecute), since the subscribers update views. Nothing is posted when a
 * fetch fails. The int forms return the counts of the previous fetch.
 */
public class NotificationFunction {
	private static final String TAG = "NotificationFunction";
	/**
	 * Written only in onPostExecute and read at call time, so a first call returns 0 before any
	 * fetch has finished.
	 */
	static int notificationCount, messageCount, invoiceCount;

	public static int getNotifications(Context context, String userid, String communityid) {
		new Fetch(context, NotificationResponse.class, "webservice/registration/notification.php",
				"communityid", communityid, "targetid", userid).execute();
		return notificationCount;
	}

	public static int getMessages(Context context, String userid) {
		new Fetch(context, MessageLists.class,
				"webservice/registration/getAllMessageNotification.php?action=getReplyMessages",
				"userid", userid).execute();
		return messageCount;
	}

	public static void getAllNotificationCounts(Context context, String userid) {
		new Fetch(context, Counts.class,
				"webservice/registration/getAllMessageNotification.php?action=getCounts",
				"userid", userid).execute();
	}

	public static int invoicecount(Context context, String userid) {
		getAllNotificationCounts(context, userid);
		return invoiceCount;
	}

	private static class Fetch extends AsyncTask<Void, Void, Object> {
		private final Class<?> type;
		private final String url;
		private final String[] fields;

		/**
		 * The fields alternate between names and values, e.g. "userid", userid becomes the single
		 * pair userid=value.
		 */
		Fetch(Context context, Class<?> type, String path, String... fields) {
			this.type = type;
			this.url = context.getString(R.string.base_url) + path;
			this.fields = fields;
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (int i = 0; i < fields.length; i += 2) {
					pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
				}
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(pairs));
				String body = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
				// notification.php answers a text when the user has none left
				if (type == NotificationResponse.class && body.contains("No More Notification")) {
					return new NotificationResponse();
				}
				return new Gson().fromJson(body, type);
			} catch (Exception e) {
				Log.e(TAG, url + ": " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// A failed fetch leaves every counter unchanged and posts nothing.
			if (result == null) {
				return;
			}
			if (result instanceof NotificationResponse) {
				notificationCount = ((NotificationResponse) result).getNotificationList().size();
			} else if (result instanceof MessageLists) {
				// The count is reset first and counts only replies whose IsRead is "0", e.g. flags
				// "0", "1", "0" give 2.
				messageCount = 0;
				for (ReplyMessageList reply : ((MessageLists) result).getReplyMessageList()) {
					if ("0".equals(reply.getIsRead())) {
						messageCount++;
					}
				}
			} else {
				// Only three model classes are ever requested, so anything reaching here is
				// Counts.
				invoiceCount = ((Counts) result).getInvoiceCounts();
			}
			// The model itself is posted, so subscribers choose by its class what to update.
			EventBus.getDefault().post(result);
		}
	}
}
