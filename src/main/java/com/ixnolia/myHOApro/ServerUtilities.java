/*
 * Registers the device's GCM id with the app's server by posting name, email and regId to
 * gcmregister.php. register runs up to five attempts and reports each step through displayMessage.
 * post performs one form-encoded request and turns any status other than 200 into an IOException,
 * so network errors and bad statuses both take the retry path.
 */
package com.ixnolia.myHOApro;

import static com.ixnolia.myHOApro.CommonUtilities.displayMessage;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.ixnolia.library.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells the app's server about the device's GCM registration id.
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";
	private static final int MAX_ATTEMPTS = 5;
	/**
	 * First pause between attempts; it doubles after each failure, so the waits are 2, 4, 8 and 16
	 * seconds, 30 in all, before the fifth attempt.
	 */
	private static final int BACKOFF_MILLI_SECONDS = 2000;

	/**
	 * Sends name, email and regId to gcmregister.php (retrying with back-off when the server cannot
	 * be reached). On success stores Login/RegID, marks the device registered on the server and
	 * broadcasts server_registered, which moves MainActivity on.
	 */
	static void register(final Context context, String name, String email, final String regId) {
		String serverUrl = context.getString(R.string.base_url) + "webservice/registration/gcmregister.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("regId", regId));
		long backoff = BACKOFF_MILLI_SECONDS;
		int i;
		for (i = 1; i <= MAX_ATTEMPTS; i++) {
			displayMessage(context, context.getString(R.string.server_registering, i, MAX_ATTEMPTS));
			try {
				String reply = post(serverUrl, params);
				// A 200 reply without "Device Registered" is not retried: the loop breaks and the
				// error message shows the current attempt number.
				if (!reply.contains("Device Registered")) {
					break;
				}
				GCMRegistrar.setRegisteredOnServer(context, true);
				context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
						.putString("RegID", regId).commit();
				displayMessage(context, context.getString(R.string.server_registered));
				return;
			} catch (IOException e) {
				Log.e(TAG, "Failed to register on attempt " + i, e);
				// There is no pause after the fifth failure, and i stays 5 for the error message.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Restores the interrupt flag and returns without showing the error message.
					Thread.currentThread().interrupt();
					return;
				}
				backoff *= 2;
			}
		}
		displayMessage(context, context.getString(R.string.server_register_error, i));
	}

	private static String post(String url, List<NameValuePair> params) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		// The parameters are form-encoded as UTF-8, so non-ASCII names and emails are sent intact.
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse response = new DefaultHttpClient().execute(httpPost);
		int status = response.getStatusLine().getStatusCode();
		if (status != HttpStatus.SC_OK) {
			throw new IOException("Post failed with error code " + status);
		}
		return EntityUtils.toString(response.getEntity());
	}
}
