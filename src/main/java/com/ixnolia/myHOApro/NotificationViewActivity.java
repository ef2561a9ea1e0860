/*
 * Displays one notification from its Intent extras. The HTML content fills the title view, created
 * is shown as given, and thumb is loaded into the profile image through ImageLoader. Both texts
 * use the stored TextSize. Back finishes this screen and starts NotificationActivity.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnolia.library.R;

/**
 * One notification, from NotificationActivity's extras: "content" (HTML), "created" (already a
 * display time) and "thumb" (the actor's picture); back returns to the notifications.
 */
public class NotificationViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects feature requests once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notificationview);

		// Defaults to 14 when nothing is stored; unlike the privacy screen there is no lower bound
		// here.
		int textSize = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("TextSize", 14);
		Intent in = getIntent();
		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		TextView txtDate = (TextView) findViewById(R.id.txt_date);
		txtTitle.setTextSize(textSize);
		txtDate.setTextSize(textSize);
		// Html.fromHtml is skipped when content is missing, so the title keeps whatever text the
		// layout gave it.
		if (in.getStringExtra("content") != null) {
			txtTitle.setText(Html.fromHtml(in.getStringExtra("content")));
		}
		txtDate.setText(in.getStringExtra("created"));
		new ImageLoader(getApplicationContext()).DisplayImage(in.getStringExtra("thumb"),
				(ImageView) findViewById(R.id.profile_img));

		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), NotificationActivity.class);
				finish();
				startActivity(i);
			}
		});
	}
}
