/*
 * Shows the poster's address from the "Email" extra and checks that subject and message are
 * filled. It then hands all four values to AddClassifiedActivity.send, which posts them to
 * classifiedscontact.php, shows the reply and returns to the classifieds list on success. The back
 * arrow uses the same backToList, so both exits reload ClassifiedActivity.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnolia.library.R;
import com.loopj.android.http.RequestParams;

/**
 * Writes to the poster of a classified: the extra "Email" (the poster's address) with a subject
 * and a message goes to classifiedscontact.php from the logged-in user, then back to the list.
 */
public class ClassifiedsContact extends Activity {

	EditText ed_subject, ed_body_mess;
	String email, userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.classifieds_contact);

		// Null when the extra is missing; it is shown and sent unchanged.
		email = getIntent().getStringExtra("Email");
		userid = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("UserID", null);

		((TextView) findViewById(R.id.txtEmail)).setText(email);
		ed_subject = (EditText) findViewById(R.id.ed_subject);
		ed_body_mess = (EditText) findViewById(R.id.ed_body_mess);

		((ImageView) findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddClassifiedActivity.backToList(ClassifiedsContact.this);
			}
		});

		((Button) findViewById(R.id.btn_send)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String subject = ed_subject.getText().toString().trim();
				String message = ed_body_mess.getText().toString().trim();
				// The first missing field wins, and the trimmed text is what gets sent.
				if (subject.length() == 0) {
					Toast.makeText(getApplicationContext(), R.string.subject_required_message,
							Toast.LENGTH_SHORT).show();
				} else if (message.length() == 0) {
					Toast.makeText(getApplicationContext(), R.string.message_required_message,
							Toast.LENGTH_SHORT).show();
				} else {
					RequestParams params = new RequestParams();
					params.put("email", email);
					params.put("userid", userid);
					params.put("subject", subject);
					params.put("message", message);
					// send leaves the screen only when the reply contains this text; otherwise the
					// reply is just shown.
					AddClassifiedActivity.send(ClassifiedsContact.this, "classifiedscontact.php", params,
							"Message Sent Successfully");
				}
			}
		});
	}
}
