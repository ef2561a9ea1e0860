package com.ixnolia.myHOApro;

import android.util.Log;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JSONParser {

	/** POSTs to url and reads the reply as a JSON object; null when either fails. */
	public JSONObject getJSONFromUrl(String url) {
		try {
			String body = EntityUtils.toString(new DefaultHttpClient().execute(new HttpPost(url))
					.getEntity());
			return new JSONObject(body);
		} catch (Exception e) {
			Log.e("JSONParser", url + ": " + e);
			return null;
		}
	}
}
