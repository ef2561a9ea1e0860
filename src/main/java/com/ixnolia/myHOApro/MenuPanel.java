package com.ixnolia.myHOApro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.ixnolia.library.R;

/**
 * Wires the side menu (layout menu_panel, inside the screen's menuPanel): each item closes the
 * screen and opens its own; Logout forgets the user, closes the open screens (broadcast
 * "com.package.ACTION_LOGOUT") and opens the login screen.
 */
public class MenuPanel {

	private final Activity activity;

	public MenuPanel(Activity activity) {
		this.activity = activity;
		open(R.id.menu_item_home, HomeActivity.class);
		open(R.id.menu_message, HomeActivity.class);
		open(R.id.menu_item_1, DirectoryActivity.class);
		open(R.id.menu_item_2, EventsActivity.class);
		open(R.id.menu_item_3, ClassifiedActivity.class);
		open(R.id.menu_item_4, ContactActivity.class);
		open(R.id.menu_item_5, InvoiceActivity.class);
		open(R.id.menu_item_6, LocalDealActivity.class);
		open(R.id.menu_item_7, NotificationActivity.class);
		open(R.id.menu_item_8, MyProfileActivity.class);
		open(R.id.menu_settings, SettingsActivity.class);
		if (AppSettings.hideDirectory(activity)) {
			activity.findViewById(R.id.menu_item_1).setVisibility(View.GONE);
		}
		if (AppSettings.hideClassifieds(activity)) {
			activity.findViewById(R.id.menu_item_3).setVisibility(View.GONE);
		}
		activity.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logout();
			}
		});
	}

	private void open(int id, final Class<?> screen) {
		activity.findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(activity.getApplicationContext(), screen);
				activity.finish();
				activity.startActivity(i);
			}
		});
	}

	private void logout() {
		activity.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().clear().commit();
		// the next login registers this device again, for its user
		GCMRegistrar.setRegisteredOnServer(activity, false);
		activity.sendBroadcast(new Intent("com.package.ACTION_LOGOUT"));
		activity.finish();
		new SessionManager(activity.getApplicationContext()).logoutUser();
	}
}
