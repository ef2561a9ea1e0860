/*
 * Shows one event's details, lets the user answer yes, maybe or no, and gives the event's creator
 * edit and delete actions. onCreate reads the event id and user id from the launching intent and
 * registers a logout receiver. It then starts loadSingleView, which posts both ids to the server,
 * stores the reply in fields, formats the start and end times and fills the views. An RSVP click
 * posts the chosen status and reruns loadSingleView to refresh counts and colours. The edit
 * handler forwards the fields filled by the last load, so its extras carry data only after a load
 * has finished; DeleteTask runs only after a confirmation dialog.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnolia.library.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventsViewActivity extends Activity implements View.OnClickListener
{
	/**
	 * Keys shared by the server JSON, the POST form and intent extras; TAG_ID is the incoming
	 * extra, the load request field and the extra passed to the edit screen, and TAG_SUMMARY names
	 * the JSON key holding the count of people coming.
	 */
	public static final String TAG_EVENTS = "Events";
	public static final String TAG_ID = "eventid";
	public static final String TAG_TITLE = "title";
	public static final String TAG_LOCATION = "location";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_IMAGE = "image";
	public static final String TAG_STATUS = "status";
	public static final String TAG_SUMMARY = "coming";
	public static final String TAG_MAYBE = "maybecount";
	public static final String TAG_NOTCOMING = "notcoming";
	public static final String TAG_SDATE = "startdate";
	public static final String TAG_EDATE = "enddate";
	/**
	 * Filled by loadSingleView and read by the edit handler; yesnomay holds the RSVP code sent to
	 * the server, and day, m, d and y hold the pieces of the formatted start date.
	 */
	String id_events,creator_id, title_event, location_event, des_events, user_eventsid,coming_event,yesnomay,sDates,d,m,y,day,nocoming_event,maybe_event,status,url,sdatetime,stime,etime,edatetime;
	ProgressDialog mProgressDialog;
	ImageLoader imageLoader;
	/**
	 * textSize is applied to every text view the load fills; num holds the parsed month number.
	 */
	int num,textSize;
	private ImageView img_view, back,img_edit,img_delete;
	private Button button_yes, button_no, button_maybe;
	boolean protocolexe, paramsexe, unknownexe;
	String userid;
	SessionManager session;
	SharedPreferences sharedpreferences;
	SharedPreferences.Editor editor;
	static final String MyPREFERENCES = "MyPrefs" ;
	/**
	 * Kept in a field so onDestroy can unregister the same instance.
	 */
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Close this screen when a logout is broadcast
		IntentFilter filter = new IntentFilter();
		// Only broadcasts carrying exactly this action string close the screen.
		filter.addAction("com.package.ACTION_LOGOUT");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("onReceive","Logout in progress");
				EventsViewActivity.this.finish();

			}
		};
		// Registered before anything else in onCreate and paired with unregisterReceiver in
		// onDestroy.
		registerReceiver(mReceiver, filter);

		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		editor=sharedpreferences.edit();
		// Falls back to 14 when no TextSize has been stored.
		textSize= sharedpreferences.getInt("TextSize", 14);

		Intent in = getIntent();
		id_events = in.getStringExtra(TAG_ID);
		// userid from the intent is sent with the load request and compared with the event's
		// creator, while the RSVP request sends user_eventsid from the session instead.
		userid = in.getStringExtra("UserID");

		Log.v("Event ID", id_events);
		Log.v("User ID", userid);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_eventss_view);
		// Started before the buttons are looked up, which works because onPostExecute runs on the
		// main thread only after onCreate has returned and those fields are set.
		new loadSingleView().execute();
		session = new SessionManager(getApplicationContext());
		session.checkLogin();
		HashMap<String, String> user = session.getUserDetails();
		user_eventsid = user.get("uid");

		button_yes = (Button) findViewById(R.id.btn_yes);
		// The three RSVP buttons share the activity's own onClick, which tells them apart by view
		// id.
		button_yes.setOnClickListener(this);
		button_maybe = (Button) findViewById(R.id.btn_mbe);
		button_maybe.setOnClickListener(this);
		button_no = (Button) findViewById(R.id.btn_no);
		button_no.setOnClickListener(this);

		img_edit=(ImageView) findViewById(R.id.img_edit);
		img_edit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Passes the raw start and end strings and the full image url as stored by the
				// last load.
				Intent update = new Intent(getApplicationContext(), EventsViewActivityEdit.class);
				update.putExtra(TAG_TITLE, title_event);
				update.putExtra(TAG_LOCATION, location_event);
				update.putExtra(TAG_DESCRIPTION, des_events);
				update.putExtra(TAG_ID, id_events);
				update.putExtra(TAG_STATUS, status);
				update.putExtra(TAG_IMAGE, url);
				update.putExtra(TAG_SDATE, sdatetime);
				update.putExtra(TAG_EDATE, edatetime);
				// Finishing first keeps this screen from staying in the back stack beneath the
				// edit screen.
				EventsViewActivity.this.finish();
				startActivity(update);

			}
		});

		back = (ImageView) findViewById(R.id.img_back);
		back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Back navigation starts a fresh EventsActivity instead of returning to an
				// existing one.
				Intent previousscreen = new Intent(getApplicationContext(), EventsActivity.class);
				EventsViewActivity.this.finish();
				startActivity(previousscreen);


			}
		});

		img_delete=(ImageView) findViewById(R.id.img_delete);
		img_delete.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Deletion only runs after the user confirms with the positive button.
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EventsViewActivity.this);
				alertDialogBuilder.setTitle("Events");
				alertDialogBuilder.setMessage("Are you sure want to delete your event?");
				alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int arg1) {

						dialog.dismiss();
						// A new DeleteTask is needed on each confirmation because an AsyncTask
						// instance can execute only once.
						DeleteTask deleteTask=new DeleteTask();
						deleteTask.execute();
					}
				});
				alertDialogBuilder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {

						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			}
		});
	}

	/**
	 * Fetches the event for id_events and userid, stores every field, builds the date line and
	 * colours the RSVP buttons from the saved status; it runs at creation and after each
	 * successful RSVP post.
	 */
	public class loadSingleView extends AsyncTask<Void, Void, String> 
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each run creates a new dialog in the shared field; every branch of onPostExecute
			// dismisses it.
			mProgressDialog = new ProgressDialog(EventsViewActivity.this);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			String result = null;
			String webpage = getResources().getString(R.string.base_url)+"webservice/registration/homeownerevents.php";
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(webpage);
			String inputline = null;
			try {
				// The server expects the form fields eventid and homeownerid.
				BasicNameValuePair basicNameValuePair = new BasicNameValuePair(TAG_ID, id_events);
				BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("homeownerid",userid);

				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(basicNameValuePair);
				nameValuePairList.add(basicNameValuePair2);
				HttpEntity requestentity = new UrlEncodedFormEntity(nameValuePairList);
				request.setEntity(requestentity);
				HttpResponse response = client.execute(request);
				int responseCode  = response.getStatusLine().getStatusCode();

				final String responseMsg = response.getStatusLine().getReasonPhrase();

				// A non-200 reply only raises a toast with the reason phrase; the body is still
				// read and returned for onPostExecute to check.
				if(responseCode==HttpStatus.SC_OK)
				{
					System.out.println("Response Message"+responseMsg);
				}
				else
				{
					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), responseMsg, Toast.LENGTH_LONG).show();
						}
					});
				}
				HttpEntity responseentity = response.getEntity();
				InputStream is = responseentity.getContent();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader bufferedReader = new BufferedReader(isr);

				StringBuilder sb = new StringBuilder();

				// readLine drops line breaks, so a multi-line body is joined into one string,
				// which JSON parsing tolerates.
				while ((inputline = bufferedReader.readLine()) != null) {
					sb.append(inputline);
				}
				bufferedReader.close();
				client.getConnectionManager().shutdown();
				result = sb.toString();
			} catch (Exception e) {
				// A null exception message leads to the connection-failure toast; any other
				// message goes through the same checks as a response body.
				result = e.getMessage();
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.v("Result", String.valueOf(result));
			if (result == null) {
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(),"Internet Connection Failure", Toast.LENGTH_LONG).show();

			}
			else if(result.equals("Event Id and Home Owner Id Wrong")){
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Empty Result", Toast.LENGTH_SHORT).show();
			}

			else if(result.contains("EventDetails")){


				try {
					JSONArray jsonArray=null;
					JSONObject json = new JSONObject(result);
					jsonArray = json.getJSONArray("EventDetails");

					// Every element overwrites the same fields, so with several entries the last
					// one's values are shown.
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject e = jsonArray.getJSONObject(i);

						title_event = e.getString(TAG_TITLE);
						location_event = e.getString(TAG_LOCATION);
						coming_event = e.getString(TAG_SUMMARY);
						des_events = e.getString(TAG_DESCRIPTION);
						nocoming_event = e.getString(TAG_NOTCOMING);
						maybe_event=e.getString(TAG_MAYBE);
						String img_url = e.getString("cover");
						sdatetime=e.getString(TAG_SDATE);
						edatetime=e.getString(TAG_EDATE);
						// The cover path from the server is relative and is appended to the base
						// url.
						url = getResources().getString(R.string.base_url)
								+ img_url;
						sDates=sdatetime;
						status=e.getString("yourstatus");
						creator_id = e.getString("creator");
					}

					// Edit and delete icons appear only when the event's creator equals the user
					// id passed in the intent.
					if(creator_id.equals(userid)){
						img_delete.setVisibility(View.VISIBLE);
						img_edit.setVisibility(View.VISIBLE);
					}
					else{
						img_delete.setVisibility(View.GONE);
						img_edit.setVisibility(View.GONE);
					}
					
					// Relies on the layout yyyy-MM-dd HH:mm:ss, where characters 11-12 are the
					// hour and 14-15 the minutes.
					String shour = sdatetime.substring(11,13);
					String smin = sdatetime.substring(14,16);
					// The parsed date is used only to find the weekday, read through a Calendar in
					// the device's default time zone.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = null;
					try {
						date = formatter.parse(sdatetime);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

					if(dayOfWeek==Calendar.SUNDAY){
						day="Sun";
					}else if(dayOfWeek==Calendar.MONDAY){
						day="Mon";
					}else if(dayOfWeek==Calendar.TUESDAY){
						day="Tue";
					}else if(dayOfWeek==Calendar.WEDNESDAY){
						day="Wed";
					}else if(dayOfWeek==Calendar.THURSDAY){
						day="Thu";
					}else if(dayOfWeek==Calendar.FRIDAY){
						day="Fri";
					}else if(dayOfWeek==Calendar.SATURDAY){
						day="Sat";
					}
					// The three hour checks do not overlap, so exactly one sets stime: 18:30 gives
					// "6:30 pm", 12:45 gives "12:45 pm", and 09:15 gives "9:15 am" because
					// parseInt drops the leading zero.
					int hour = Integer.parseInt(shour);

					if(hour>12){
						int h = hour-12;
						stime=String.valueOf(h)+":"+smin+" pm";
					}

					if(hour==12){
						stime="12:"+smin+" pm";
					}
					if(hour<12){
						stime=String.valueOf(hour)+":"+smin+" am";
					}

					// The end time is converted the same way, so 21:00 gives "9:00 pm".
					String ehour = edatetime.substring(11,13);
					String emin = edatetime.substring(14,16);
					int ehr = Integer.parseInt(ehour);

					if(ehr>12){
						int h = ehr-12;
						etime=String.valueOf(h)+":"+emin+" pm";
					}

					if(ehr==12){
						etime="12:"+emin+" pm";
					}
					if(ehr<12){
						etime=String.valueOf(ehr)+":"+emin+" am";
					}

					String mon;

					// A string of at least 13 characters is split into year (0-3), month (5-6) and
					// day (8-9), and the month number picks a three-letter name; a shorter string
					// goes wholly into d, leaving m and y with whatever they held before, null on
					// a first load.
					if(sDates.length()>=13){
						mon = sDates.substring(5,7);
						num=Integer.parseInt(mon);
						if(num == 1)
							m="JAN";
						else if(num == 2)
							m="FEB";
						else if(num == 3)
							m="MAR";
						else if(num == 4)
							m="APR";
						else if(num == 5)
							m="MAY";
						else if(num == 6)
							m="JUN";
						else if(num == 7)
							m="JUL";
						else if(num == 8)
							m="AUG";
						else if(num == 9)
							m="SEP";
						else if(num == 10)
							m="OCT";
						else if(num == 11)
							m="NOV";
						else if(num == 12)
							m="DEC";
						d = sDates.substring(8,10);
						y = sDates.substring(0, 4);


					}
					else{
						d= sDates;
					}


					// Gives weekday, month, day, year and then the time range, for example ending
					// in "6:30 pm-9:00 pm" for 18:30 to 21:00.
					String timeh = day+", "+m+" "+d+" "+y+", "+stime+"-"+etime; 

					TextView txt_title = (TextView) findViewById(R.id.txt_name1);
					txt_title.setText(title_event);
					txt_title.setTextSize(textSize);
					TextView txt_expires = (TextView) findViewById(R.id.txt_expires1);
					txt_expires.setText(timeh);
					txt_expires.setTextSize(textSize);
					TextView txt_coming = (TextView) findViewById(R.id.txt_coming_count);
					txt_coming.setText(coming_event);
					txt_coming.setTextSize(textSize);
					TextView txt_desc = (TextView) findViewById(R.id.txt_desc_view);
					// The description is rendered as HTML rather than plain text.
					txt_desc.setText(Html.fromHtml(des_events));
					txt_desc.setTextSize(textSize);
					TextView txt_maybe = (TextView) findViewById(R.id.txt_maybe_count);
					txt_maybe.setTextSize(textSize);
					txt_maybe.setText(maybe_event);
					TextView txt_nocoming = (TextView) findViewById(R.id.txt_no_count);
					txt_nocoming.setTextSize(textSize);
					// These three labels only get the user's text size; their text comes from the
					// layout.
					TextView coming=(TextView) findViewById(R.id.txt_coming1);
					TextView coming1=(TextView) findViewById(R.id.txt_coming11);
					TextView coming2=(TextView) findViewById(R.id.txt_coming111);
					coming.setTextSize(textSize);
					coming1.setTextSize(textSize);
					coming2.setTextSize(textSize);



					txt_nocoming.setText(nocoming_event);
					System.out.println("nocoming"+nocoming_event);
					System.out.println("maybeevent"+maybe_event);
					System.out.println("coming event"+coming_event);

					// Status codes follow onClick: "1" yes, "2" no, "3" maybe; the chosen button
					// is highlighted and the others greyed, and any other value greys all three.
					// Only the "3" branch also copies the status into yesnomay.
					if (status.equals("2")) {
						button_yes.setBackgroundColor(Color.parseColor("#DAD8D8"));
						button_yes.setTextColor(Color.BLACK);
						button_maybe.setBackgroundColor(Color.parseColor("#DAD8D8"));
						button_maybe.setTextColor(Color.BLACK);
						button_no.setBackgroundColor(Color.parseColor("#ad3232"));
						button_no.setTextColor(Color.WHITE);

					} 

					else if(status.equals("3")){
						yesnomay="3";
						button_yes.setBackgroundColor(Color.parseColor("#DAD8D8"));
						button_yes.setTextColor(Color.BLACK);
						button_maybe.setBackgroundColor(Color.parseColor("#3a7cff"));
						button_no.setBackgroundColor(Color.parseColor("#DAD8D8"));
						button_no.setTextColor(Color.BLACK);
						button_maybe.setTextColor(Color.WHITE);

					}

					else if(status.equals("1")){
						button_yes.setBackgroundColor(Color.parseColor("#85ba3b"));
						button_maybe.setBackgroundColor(Color.parseColor("#DAD8D8"));
						button_no.setBackgroundColor(Color.parseColor("#DAD8D8"));
						button_maybe.setTextColor(Color.BLACK);
						button_no.setTextColor(Color.BLACK);
						button_yes.setTextColor(Color.WHITE);
					}

					else 
					{
						button_yes.setBackgroundColor(Color.parseColor("#DAD8D8"));
						button_maybe.setBackgroundColor(Color.parseColor("#DAD8D8"));
						button_no.setBackgroundColor(Color.parseColor("#DAD8D8"));
						button_yes.setTextColor(Color.BLACK);
						button_maybe.setTextColor(Color.BLACK);
						button_no.setTextColor(Color.BLACK);
					} 
					img_view = (ImageView) findViewById(R.id.img_view);

					// A new ImageLoader is created on each load and given the full cover url and
					// the image view.
					imageLoader = new ImageLoader(getApplicationContext());
					imageLoader.DisplayImage(url, img_view);
					// In the success path the dialog is dismissed only after every view has been
					// filled.
					mProgressDialog.dismiss();

				} catch (Exception e) {
					// Checked so the dialog is dismissed once, whichever step threw.
					if(mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}	
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
				}

			}

			else {
				// Any other text, including an exception message from doInBackground, is shown as
				// is.
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();

			}
		}
	}

	/**
	 * Posts eventID to updateEvents.php with action=DeleteEvent; result stays null if the request
	 * throws, and onPostExecute branches on its text.
	 */
	class DeleteTask extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog dialog;
		String result;
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(EventsViewActivity.this);
			dialog.setMessage("Please Wait ...");
			dialog.setIndeterminate(true);
			// Not cancelable, so the user cannot leave the screen while the delete request runs.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String webpage = getResources().getString(R.string.base_url)+"webservice/registration/updateEvents.php";
			ArrayList<NameValuePair> conDetails=new ArrayList<NameValuePair>();
			conDetails.add(new BasicNameValuePair("eventID",id_events));
			try
			{
				HttpClient client = new DefaultHttpClient();
				HttpPost request = new HttpPost(webpage+"?action=DeleteEvent");
				request.setEntity(new UrlEncodedFormEntity(conDetails));
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();
				// EntityUtils reads the whole response body into one string.
				result = EntityUtils.toString(entity);
				System.out.println("Response"+result);
			}
			catch( Exception e)
			{
				// The exception leaves result null, which onPostExecute reports as a network
				// problem.
				Log.e("log_tag", "Error in http connection "+e.toString());
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Void arg0) {
			// The wait dialog is closed before any result dialog is built.
			dialog.dismiss();
			// Each of the three result dialogs returns to EventsActivity on OK; a non-null result
			// that matches neither phrase shows no dialog and keeps this screen open.
			if(result==null)
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(EventsViewActivity.this);
				dialog.setTitle("Error");
				dialog.setMessage("Network Problem.");
				dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						Intent previousscreen = new Intent(getApplicationContext(), EventsActivity.class);
						EventsViewActivity.this.finish();
						startActivity(previousscreen);
					}
				});
				AlertDialog alert = dialog.create();
				alert.show();
			}
			else if(result.contains("Event Deleted Successfully"))
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(EventsViewActivity.this);
				dialog.setTitle("Events");
				dialog.setMessage("Event deleted successfully.");
				dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();

						Intent previousscreen = new Intent(getApplicationContext(), EventsActivity.class);
						EventsViewActivity.this.finish();
						startActivity(previousscreen);
					}
				});
				AlertDialog alert = dialog.create();
				alert.show();

			}

			else if(result.contains("Something went Wrong"))
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(EventsViewActivity.this);
				dialog.setTitle("Error");
				dialog.setMessage("Something went Wrong.");
				dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						Intent previousscreen = new Intent(getApplicationContext(), EventsActivity.class);
						EventsViewActivity.this.finish();
						startActivity(previousscreen);
					}
				});
				AlertDialog alert = dialog.create();
				alert.show();
			}
		}}

	/**
	 * Sets the RSVP code from the tapped button, recolours the buttons at once without waiting for
	 * the server, then posts the code.
	 */
	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.btn_yes) {
			// yes
			yesnomay = "1";
			button_yes.setBackgroundColor(Color.parseColor("#85ba3b"));
			button_yes.setTextColor(Color.WHITE);
			button_maybe.setBackgroundColor(Color.parseColor("#DAD8D8"));
			button_no.setBackgroundColor(Color.parseColor("#DAD8D8"));
		} 
		else if (v.getId() == R.id.btn_mbe) {
			// maybe
			yesnomay = "3";
			button_yes.setBackgroundColor(Color.parseColor("#DAD8D8"));
			button_maybe.setBackgroundColor(Color.parseColor("#3a7cff"));
			button_maybe.setTextColor(Color.WHITE);
			button_no.setBackgroundColor(Color.parseColor("#DAD8D8"));
		} 
		else if (v.getId() == R.id.btn_no) {
			// no
			yesnomay = "2";
			button_yes.setBackgroundColor(Color.parseColor("#DAD8D8"));
			button_maybe.setBackgroundColor(Color.parseColor("#DAD8D8"));
			button_no.setBackgroundColor(Color.parseColor("#ad3232"));
			button_no.setTextColor(Color.WHITE);

		}

		// AsyncHttpClient delivers its callbacks on the main thread, so the toast and the new
		// AsyncTask can be started there directly.
		AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams rp = new RequestParams();
		rp.put("eventid",id_events);
		// The member id comes from the session's uid, not from the intent's UserID.
		rp.put("eventmemberid", user_eventsid);
		rp.put("status", yesnomay);
		System.out.println(id_events);

		client.post(getResources().getString(R.string.base_url)+"webservice/registration/events.php", rp, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String responseBody) {
				System.out.println(rp);

				// Reloading refetches counts and status so the screen shows what the server
				// stored, overwriting the colours set above.
				new loadSingleView().execute();
			}

			@Override
			public void onFailure(Throwable error ,String content) {
				// On failure the buttons keep the colours set before the request.
				Toast.makeText(getApplicationContext(), "Not Inserted",	Toast.LENGTH_SHORT).show();
			}


		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate so it is not leaked after the activity
		// is gone.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Finishes explicitly before the default back handling, which would also finish this
		// activity.
		EventsViewActivity.this.finish();
		super.onBackPressed();
	}
}
