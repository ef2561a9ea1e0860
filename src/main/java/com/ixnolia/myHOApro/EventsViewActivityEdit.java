/*
 * Reuses AddEventsActivity's form and sending and overrides its hooks for the layout, the button,
 * the action, the success text, the prefilling and the posted fields. The event id read in
 * fillFields is placed first among the posted fields and handed on again when the screen goes
 * back.
 */
package com.ixnolia.myHOApro;

import android.content.Intent;

import com.ixnolia.library.R;

import java.text.ParseException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Changes the creator's event (updateEvents.php?action=UpdateEvent), prefilled from the extras
 * EventsViewActivity hands over, then goes back to the events list.
 */
public class EventsViewActivityEdit extends AddEventsActivity {

	/**
	 * Set in fillFields; both getFields and goBack depend on it.
	 */
	String id_events;

	@Override
	protected int getLayout() {
		return R.layout.activity_editview_events;
	}

	@Override
	protected int getSendButton() {
		return R.id.btn_save;
	}

	@Override
	protected String getAction() {
		return "UpdateEvent";
	}

	@Override
	protected String getSuccessText() {
		return "Event Updated Successfully";
	}

	@Override
	protected void fillFields() {
		Intent in = getIntent();
		id_events = in.getStringExtra(EventsViewActivity.TAG_ID);
		ed_title.setText(in.getStringExtra(EventsViewActivity.TAG_TITLE));
		ed_location.setText(in.getStringExtra(EventsViewActivity.TAG_LOCATION));
		ed_description.setText(in.getStringExtra(EventsViewActivity.TAG_DESCRIPTION));
		// If the start date fails to parse, the end date is not parsed either, and the calendars
		// keep whatever they held; the stack trace is only printed.
		try {
			startCal.setTime(sendFormat.parse(in.getStringExtra(EventsViewActivity.TAG_SDATE)));
			endCal.setTime(sendFormat.parse(in.getStringExtra(EventsViewActivity.TAG_EDATE)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected List<NameValuePair> getFields() {
		List<NameValuePair> fields = super.getFields();
		// Index 0 puts eventID ahead of all the inherited fields in the request.
		fields.add(0, new BasicNameValuePair("eventID", id_events));
		return fields;
	}

	/** Back returns to the event's page, which finished itself before starting this screen. */
	@Override
	protected void goBack() {
		Intent i = new Intent(getApplicationContext(), EventsViewActivity.class);
		i.putExtra(EventsViewActivity.TAG_ID, id_events);
		i.putExtra("UserID", userid);
		finish();
		startActivity(i);
	}
}
