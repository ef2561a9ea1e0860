/*
 * Builds the event form, keeps the chosen start and end in two Calendars, and posts them on a
 * background task to updateEvents.php. The title, location, description, community and user go
 * with them. When the reply contains the success text, it goes to EventsActivity. Subclasses
 * change the screen through the protected hooks: getLayout and getSendButton pick the views,
 * getAction and getSuccessText set the server action and marker, fillFields loads existing values,
 * getFields adds sent fields and goBack sets the exit. onCreate sets default times before
 * fillFields and displays them after, so a subclass's values replace the defaults and are the ones
 * shown.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixnolia.library.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Adds an event of the user's community (updateEvents.php?action=AddEvent) and goes back to the
 * events list, which finished itself before starting this screen. EventsViewActivityEdit reuses it
 * to change an event.
 */
public class AddEventsActivity extends Activity {

	public static final String MyPREFERENCES1 = "Login";
	EditText ed_title, ed_location, ed_description;
	TextView txt_startdate, txt_starttime, txt_enddate, txt_endtime;
	/**
	 * The pickers change both calendars in place, and showDates and getFields read them, so the
	 * screen and the request use the same objects.
	 */
	Calendar startCal = Calendar.getInstance();
	Calendar endCal = Calendar.getInstance();
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Server format with no milliseconds: a start picked as 15:00 goes as 15:00:00.
	 */
	SimpleDateFormat sendFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	String userid, communityid;
	ProgressDialog mProgressDialog;
	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout());

		session = new SessionManager(getApplicationContext());
		session.checkLogin();
		// The list is filtered by the session's community; the creator is the "Login" UserID that
		// EventsViewActivity compares with the event's creator.
		communityid = session.getUserDetails().get("com_id");
		userid = getSharedPreferences(MyPREFERENCES1, Context.MODE_PRIVATE).getString("UserID", null);

		ed_title = (EditText) findViewById(R.id.ed_title);
		ed_location = (EditText) findViewById(R.id.ed_address);
		ed_description = (EditText) findViewById(R.id.ed_describtion);
		txt_startdate = (TextView) findViewById(R.id.start_ed);
		txt_starttime = (TextView) findViewById(R.id.start_time);
		txt_enddate = (TextView) findViewById(R.id.end_ed);
		txt_endtime = (TextView) findViewById(R.id.end_time);

		// A new event starts at the next full hour and lasts an hour.
		startCal.set(Calendar.MINUTE, 0);
		startCal.set(Calendar.SECOND, 0);
		startCal.add(Calendar.HOUR_OF_DAY, 1);
		endCal.setTime(startCal.getTime());
		endCal.add(Calendar.HOUR_OF_DAY, 1);
		// Runs after the defaults so an edit can overwrite them, and before showDates so the
		// fields show the edited times.
		fillFields();
		showDates();

		txt_startdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(startCal);
			}
		});
		txt_starttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(startCal);
			}
		});
		txt_enddate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(endCal);
			}
		});
		txt_endtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(endCal);
			}
		});

		findViewById(getSendButton()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ed_title.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "Please enter a title", Toast.LENGTH_LONG).show();
				} else if (startCal.after(endCal)) {
					Toast.makeText(getApplicationContext(), "The event must start before it ends", Toast.LENGTH_LONG).show();
				} else {
					// The title is the only required text; location and description may be empty.
					new SendEvent().execute();
				}
			}
		});

		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	protected int getLayout() {
		return R.layout.activity_add_events;
	}

	protected int getSendButton() {
		return R.id.btn_post;
	}

	protected String getAction() {
		return "AddEvent";
	}

	protected String getSuccessText() {
		return "Event Added Successfully";
	}

	/** Fills the form before it is shown; a new event starts empty. */
	protected void fillFields() {
	}

	/** The form fields the server takes; an edit adds the event's id. */
	protected List<NameValuePair> getFields() {
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		// The title is sent as typed, with surrounding spaces, although the check before sending
		// trimmed it.
		fields.add(new BasicNameValuePair("title", ed_title.getText().toString()));
		fields.add(new BasicNameValuePair("location", ed_location.getText().toString()));
		fields.add(new BasicNameValuePair("description", ed_description.getText().toString()));
		fields.add(new BasicNameValuePair("startdate", sendFormat.format(startCal.getTime())));
		fields.add(new BasicNameValuePair("enddate", sendFormat.format(endCal.getTime())));
		fields.add(new BasicNameValuePair("communityid", communityid));
		fields.add(new BasicNameValuePair("userid", userid));
		return fields;
	}

	/** Back goes to the events list, which is no longer on the back stack. */
	protected void goBack() {
		Intent i = new Intent(getApplicationContext(), EventsActivity.class);
		finish();
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	void showDates() {
		txt_startdate.setText(dateFormat.format(startCal.getTime()));
		txt_starttime.setText(timeFormat.format(startCal.getTime()));
		txt_enddate.setText(dateFormat.format(endCal.getTime()));
		txt_endtime.setText(timeFormat.format(endCal.getTime()));
	}

	void pickDate(final Calendar cal) {
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The picker's month is zero-based like Calendar's, and the time of day already
				// set on this calendar is kept.
				cal.set(year, month, day);
				showDates();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}

	void pickTime(final Calendar cal) {
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
				showDates();
			}
		}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
	}

	class SendEvent extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(AddEventsActivity.this);
			mProgressDialog.setMessage("Please Wait ...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				HttpClient client = new DefaultHttpClient();
				// The action goes in the query string, while the fields go in the form body.
				HttpPost request = new HttpPost(getResources().getString(R.string.base_url)
						+ "webservice/registration/updateEvents.php?action=" + getAction());
				request.setEntity(new UrlEncodedFormEntity(getFields()));
				HttpResponse response = client.execute(request);
				result = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				// Any failure, from no network to an unreadable reply, leaves result null, which
				// onPostExecute reports as a connection failure.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Internet Connection Failure", Toast.LENGTH_LONG).show();
			} else if (result.contains(getSuccessText())) {
				Toast.makeText(getApplicationContext(), getSuccessText(), Toast.LENGTH_LONG).show();
				Intent i = new Intent(getApplicationContext(), EventsActivity.class);
				finish();
				startActivity(i);
			} else {
				// Any other reply is shown verbatim, so server messages reach the user.
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			}
		}
	}
}
