/*
 * Runs the registration-code screen, where the user types a code and taps the homeowner or renter
 * button. The code is saved to private preferences and posted to a web service by a background
 * task. The reply is then checked: a failed request or a reply containing "Wrong Code" shows an
 * alert, and any other reply is parsed as JSON listing communities that choose the next
 * registration screen. The forRenter field is set by the tapped button before the task starts and
 * is read again when the reply arrives. A separate button leaves for the login screen.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnolia.library.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HoRegActivity extends Activity 
{
	Button us_login,bnOwner,bnRenter;
	Intent in_reg;
	EditText reg_code;
	String regcode;
	/**
	 * Written by the two role buttons just before handleButtonClick; read in onPostExecute to pick
	 * the next screen and passed on as "IsRenter".
	 */
	Boolean forRenter = false;
	/**
	 * Shown in onPreExecute as non-cancelable, so input is blocked until onPostExecute dismisses
	 * it after whichever reply branch runs.
	 */
	ProgressDialog mProgressDialog;
	SharedPreferences sharedpreferences1;
	/**
	 * Preferences file name; the entered code is stored in it under the key "app_register".
	 */
	public static final String MyPREFERENCES1 = "Register";
	SharedPreferences.Editor editor1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);		
        setContentView(R.layout.hoa_code_reg);
        us_login = (Button) findViewById(R.id.btn_user);
        bnOwner = (Button) findViewById(R.id.btn_homeowner);
        bnRenter = (Button) findViewById(R.id.btn_renter);
        reg_code = (EditText) findViewById(R.id.ed_code);
        bnOwner.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forRenter = false;
				handleButtonClick();
			}
        });
        bnRenter.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forRenter = true;
				handleButtonClick();
			}
        });
		// finish() runs before startActivity, so this screen is gone from the back stack once the
		// login screen opens.
		us_login.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent in_login = new Intent(getApplicationContext(),HoLoginActivity.class);
				finish();
				startActivity(in_login);
			}
		});
	}
	
	/**
	 * Stores whatever is typed before checking it, so a blank field still overwrites
	 * "app_register" with "" and then shows the alert without any request; a non-blank code starts
	 * CommunityName, which reads regcode from this field.
	 */
	protected void handleButtonClick() {
        regcode = reg_code.getText().toString();
        sharedpreferences1 = getSharedPreferences(MyPREFERENCES1, Context.MODE_PRIVATE);
		editor1 = sharedpreferences1.edit();
		editor1.putString("app_register", regcode);
		// commit() writes synchronously, so the stored code is in place before the request is
		// sent.
		editor1.commit();
		if(regcode.equals("")) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(HoRegActivity.this);
			alertDialog.setTitle("Reg code.");
			alertDialog.setMessage("You must enter a registration code to proceed.");
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int id) {
					dlg.dismiss();
					reg_code.setText("");
				}
			});
			AlertDialog alert = alertDialog.create();
			alert.show();
		}
		else {
			new CommunityName().execute();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
    // Focus is read before super dispatches the touch, because the touch itself may move focus to
    // another view.
    View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);
		if (v instanceof EditText)
		{
	        View w = getCurrentFocus();
	        int scrcoords[] = new int[2];
	        w.getLocationOnScreen(scrcoords);
	        // Converts screen coordinates into the field's parent frame so they can be compared
	        // with getLeft/getRight: with left 16, screen x 116 and rawX 300, x is 300 + 16 - 116
	        // = 200.
	        float x = ev.getRawX() + w.getLeft() - scrcoords[0];
	        float y = ev.getRawY() + w.getTop() - scrcoords[1];
	        // Hide the keyboard when a touch ends outside the focused field
	        if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) )
	        {
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
	        }
	    }
	    return ret;
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread around the network call in
	 * doInBackground; the instance is created fresh for each submit, since an AsyncTask runs only
	 * once.
	 */
	private class CommunityName extends AsyncTask<Void, Void, String> 
	{
		@Override
	    protected void onPreExecute() 
	    {
	            super.onPreExecute();
	 
	            // Create a progressdialog
	            mProgressDialog = new ProgressDialog(HoRegActivity.this);
	            mProgressDialog.setMessage("Loading...");
	            mProgressDialog.setIndeterminate(true);
	            mProgressDialog.setCancelable(false);
	            mProgressDialog.show();
	            
	    }
		@Override
		protected String doInBackground(Void... arg0) 
		{
			 HttpClient httpclient = new DefaultHttpClient();
			 // The endpoint is the base_url string resource plus a fixed path, and the
			 // form-encoded body carries a single field, app_register, holding the entered code.
			 HttpPost httpPost = new HttpPost(getResources().getString(R.string.base_url)+"webservice/registration/registrationcode.php");
			 BasicNameValuePair app_register = new BasicNameValuePair("app_register",regcode);
			 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();            
			 nameValuePairs.add(app_register);
	 		try {
	 			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	 			HttpResponse response;
	 			try {
	 				response = httpclient.execute(httpPost);
	 				int statusCode = response.getStatusLine().getStatusCode();
	 				System.out.println("Response Code"+statusCode);
	 				final String resp = response.getStatusLine().getReasonPhrase();
   				 
	 				// A non-200 status only adds a toast with the reason phrase; the body is still
	 				// read and returned below, so onPostExecute handles it like any other reply.
	 				if(statusCode==HttpStatus.SC_OK){
	 					System.out.println("Response Message"+resp);
	 				}else{
	 					runOnUiThread(new Runnable() {
	 						public void run() {
	 							Toast.makeText(getApplicationContext(), resp, Toast.LENGTH_LONG).show();
	 						}
	 					});
	 				}
	 				
	 				
	 				InputStream content = response.getEntity().getContent();
	 				InputStreamReader input = new InputStreamReader(content);				 
	 				BufferedReader reader = new BufferedReader(input);
	 				StringBuilder builder = new StringBuilder();			 
	 				String line; 
	 				// Lines are joined with no separator, which is harmless for a JSON body but
	 				// removes newlines from any text reply.
	 				while((line = reader.readLine()) != null)
	 				builder.append(line);
	 				reader.close();
	 				
	 				return builder.toString();
	 			} 
	 			catch (ClientProtocolException e) 
	 			{
	 			} 
	 			catch (IOException e) 
	 			{
	 			}
	 		} 
	 		catch (UnsupportedEncodingException e) 
	 		{
	 		}
	 		// Any failure yields null, which is reported as a wrong code
	 		return null;
		}
	    @Override
	    protected void onPostExecute(String result) 
	    {
	    	super.onPostExecute(result);
	    	// A null result comes only from a caught exception in doInBackground, not from the
	    	// server's answer.
	    	if (result == null)
	    	{
	    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(HoRegActivity.this);
				alertDialog.setTitle("Wrong Code.");
				alertDialog.setMessage("Your code is wrong. Please enter correct code for registration.");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						reg_code.setText("");
					}
				});
				AlertDialog alert = alertDialog.create();
				alert.show();
	    	}
	    	else if(result.contains("Wrong Code"))
			 {
	    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(HoRegActivity.this);
				alertDialog.setTitle("Invalid Code.");
				alertDialog.setMessage("Your code is not recognized. Please verify your registration code.");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						reg_code.setText("");
					}
				});
				AlertDialog alert = alertDialog.create();
				alert.show();
			 }
			else
			{
				try {
					// Expects a shape like {"CommunityList":[{"id":"7","name":"Oak Park"}]}; a
					// missing key or malformed text throws and lands in the catch below, and an
					// empty array leaves this screen open with no navigation.
					org.json.JSONObject obj = new org.json.JSONObject(result);
				    org.json.JSONArray data = obj.getJSONArray("CommunityList");
				    for (int i = 0 ; i < data.length() ; i++) 
				    {
				    	org.json.JSONObject community = data.getJSONObject(i);
				    	String id = community.getString("id");
				    	String name = community.getString("name");
				    	Boolean forCaliber = Portal.forCaliber(HoRegActivity.this);
				    	Boolean forAccountNumber = Portal.requiresAccountNumber(HoRegActivity.this);
				    	// Renters always go to HoaRegisterActivity; owners go there only when
				    	// neither Portal check is true. For example, an owner with forCaliber
				    	// false and forAccountNumber true goes to HoaCaRegActivity with no account
				    	// question.
				    	if (forRenter || !(forCaliber || forAccountNumber)) {
				    		in_reg = new Intent(getApplicationContext(),HoaRegisterActivity.class);
				    	}
				    	else {
				    		in_reg = new Intent(getApplicationContext(),HoaCaRegActivity.class);
				    	}
				    	in_reg.putExtra("CommunityName", name);
				    	in_reg.putExtra("CommunityID", id);
				    	in_reg.putExtra("IsRenter", forRenter);
				    	// For Caliber owners the screen starts only after the Yes/No answer, which
				    	// is added as "HasAccount"; the buttons read the in_reg field when tapped.
				    	if(forCaliber && !forRenter) {
				    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(HoRegActivity.this);
							alertDialog.setTitle("Caliber Account");
							alertDialog.setMessage("Do you already have a Caliber Portal account?");
							alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();
									in_reg.putExtra("HasAccount", true);
									startActivity(in_reg);
									finish();
								}
							});
							alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.dismiss();
									in_reg.putExtra("HasAccount", false);
									startActivity(in_reg);
									finish();
								}
							});
							AlertDialog alert = alertDialog.create();
							alert.show();
				    	}
				    	else
				    	{
					    	startActivity(in_reg);
				    		finish();
				    	}
				    }
				}
				catch (Exception e) 
				{
					System.out.println(e);
				}
			}
	    	// Runs after each branch above, including the caught-exception path, so the progress
	    	// dialog does not stay up.
	    	mProgressDialog.dismiss();
	    }
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		 finish();
	}
}
