package com.ixnolia.myHOApro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

/** The logged-in user, kept in the prefs "HoaSession" from login to logout. */
public class SessionManager {

	public static final String KEY_UID = "uid";
	public static final String KEY_COM_ID = "com_id";
	public static final String KEY_EVENTS_ID = "events_id";
	private static final String IS_LOGIN = "IsLoggedIn";

	private final Context context;
	private final SharedPreferences pref;

	public SessionManager(Context context) {
		this.context = context;
		pref = context.getSharedPreferences("HoaSession", Context.MODE_PRIVATE);
	}

	/** comId is the community's id, as in prefs "Login"/"CommunityID"; its events go by it too. */
	public void createLoginSession(String uid, String comId) {
		pref.edit().putBoolean(IS_LOGIN, true).putString(KEY_UID, uid)
				.putString(KEY_COM_ID, comId).putString(KEY_EVENTS_ID, comId).commit();
	}

	/** Opens the login screen when nobody is logged in. */
	public void checkLogin() {
		if (!isLoggedIn()) {
			openLogin();
		}
	}

	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		user.put(KEY_UID, pref.getString(KEY_UID, null));
		user.put(KEY_COM_ID, pref.getString(KEY_COM_ID, null));
		user.put(KEY_EVENTS_ID, pref.getString(KEY_EVENTS_ID, null));
		return user;
	}

	/** Forgets the user and opens the login screen. */
	public void logoutUser() {
		pref.edit().clear().commit();
		openLogin();
	}

	public boolean isLoggedIn() {
		return pref.getBoolean(IS_LOGIN, false);
	}

	private void openLogin() {
		Intent i = new Intent(context, HoLoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
