package com.ixnolia.myHOApro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.ixnolia.library.R;

/**
 * Registers the device for GCM push. When the server confirms the device was added, this screen
 * moves on to Home or Settings.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
	/**
	 * These are static so the registration task can read them after onCreate returns.
	 */
	public static String name;
	public static String email;
	public static String token;
	AsyncTask<Void, Void, Void> mRegisterTask;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	TextView lblMessage;
	SharedPreferences sharedpreference;
	public static final String MyPREFERENCES1 = "Login";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_main);
		Log.d(TAG, "onCreate");
		
		cd = new ConnectionDetector(getApplicationContext());

		sharedpreference=getSharedPreferences(MyPREFERENCES1, Context.MODE_PRIVATE);
		// With no connection, onCreate returns before the receiver is registered. The try/catch in
		// onDestroy covers unregistering a receiver that was never registered.
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			alert.showAlertDialog(MainActivity.this,
					"Internet Connection Error","Please connect to working Internet connection",false);
			// stop executing code by return 
			return;
		}		
		// Getting name, email from intent
		Intent i = getIntent();
		
		name = i.getStringExtra("name");
		
		email = i.getStringExtra("email");
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		// lblMessage must be set before the receiver is registered, because onReceive appends to
		// it. The receiver only accepts broadcasts from holders of this package's C2D_MESSAGE
		// permission.
		lblMessage = (TextView) findViewById(R.id.lblMessage);

		// Register custom Broadcast receiver to show messages on activity
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"com.androidhive.pushnotifications.DISPLAY_MESSAGE"),
				getPackageName() + ".permission.C2D_MESSAGE", null);

		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(this);
		// Check if regid already presents
		
		if (regId.equals("")) {
			// Registration is not present, register now with GCM			
			GCMRegistrar.register(this, getResources().getString(R.string.gcm_senderid));
		} else {
			// Device is already registered on GCM
			if (GCMRegistrar.isRegisteredOnServer(this)) {
				// Skips registration.				
				Toast.makeText(getApplicationContext(), "Already registered with GCM", Toast.LENGTH_LONG).show();
			} else {
				// Try to register again, but not in the UI thread.
				// It's also necessary to cancel the thread onDestroy(),
				// hence the use of AsyncTask instead of a raw thread.
				final Context context = this;
				// The task clears itself when done, so onDestroy cancels it only while it is still
				// running.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						ServerUtilities.register(context, name, email, regId);
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}
				};				
				mRegisterTask.execute(null, null, null);
			}
		}
	}
	/*
	 * Broadcast receiver to handle messages sent from gcm service
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");		
			// The wake lock is held only while the message is appended.
			WakeLocker.acquire(getApplicationContext());
			lblMessage.append(newMessage + "\n");
			WakeLocker.release();
			// Moving on depends on the message text: only a message containing "successfully added
			// device" leaves this screen.
			if(newMessage.contains("successfully added device"))
			{					
			  	// "Page" defaults to "Home". Any other stored value leads to Settings.
			  	String page=sharedpreference.getString("Page", "Home");		 	
			  	if(page.equals("Home"))
			  	{				
					Intent intent1 = new Intent(MainActivity.this.getApplicationContext(),HomeActivity.class);
					finish();
					startActivity(intent1);				
				}
				else
				{
					Intent intent1 = new Intent(MainActivity.this.getApplicationContext(),SettingsActivity.class);
					finish();
					startActivity(intent1);		
				}
			}
		}
	};
	@Override
	protected void onDestroy() {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Err", "> " + e.getMessage());
		}
		super.onDestroy();
	}
}
