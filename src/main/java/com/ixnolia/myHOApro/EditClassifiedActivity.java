/*
 * Fills the edit form from the launching intent, lets the user pick a replacement picture through
 * the system content picker, and saves through the helpers shared with AddClassifiedActivity. The
 * classified id and user id are read once in onCreate and posted with every save. The picked Uri
 * stays null until a pick succeeds and is handed to formFilled as it stands on each Save.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixnolia.library.R;
import com.loopj.android.http.RequestParams;

/**
 * Edits the user's own classified: the form comes filled from the extras "Title", "Description"
 * and "Image" that ClassifiedsViewActivity passes, and is saved through classifiedsupdate.php for
 * "classified_id" by "UserID". A newly picked picture replaces the old one; without one the server
 * keeps it.
 */
public class EditClassifiedActivity extends Activity {

	EditText ed_title, ed_describtion;
	ImageView imgPreview;
	/**
	 * Null until onActivityResult receives a successful pick; a later pick replaces the earlier
	 * one.
	 */
	Uri imageUri;
	/**
	 * Both are read once from the extras and go into every save request.
	 */
	String classified_id, userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_classified);

		Intent i = getIntent();
		classified_id = i.getStringExtra("classified_id");
		userid = i.getStringExtra("UserID");
		String image = i.getStringExtra("Image");

		ed_title = (EditText) findViewById(R.id.ed_title);
		ed_describtion = (EditText) findViewById(R.id.ed_describtion);
		imgPreview = (ImageView) findViewById(R.id.imgPreview);
		ed_title.setText(i.getStringExtra("Title"));
		ed_describtion.setText(i.getStringExtra("Description"));
		// Only a non-empty Image extra is loaded, so a classified without a picture keeps the
		// layout's own preview image.
		if (image != null && image.length() > 0) {
			new ImageLoader(getApplicationContext()).DisplayImage(image, imgPreview);
		}

		((ImageView) findViewById(R.id.im_gallery)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, AddClassifiedActivity.PICK_IMAGE);
			}
		});

		((ImageView) findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddClassifiedActivity.backToList(EditClassifiedActivity.this);
			}
		});

		((Button) findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new params object on each tap means a repeated Save starts again from just the
				// id and the user id.
				RequestParams params = new RequestParams();
				params.put("classifieds_id", classified_id);
				params.put("userid", userid);
				// formFilled receives the same params object together with the picked Uri, and
				// send runs only when it returns true.
				if (AddClassifiedActivity.formFilled(EditClassifiedActivity.this, ed_title, ed_describtion,
						imageUri, params)) {
					AddClassifiedActivity.send(EditClassifiedActivity.this, "classifiedsupdate.php", params,
							"Classified Updated Successfully");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a null reply leaves both imageUri and the
		// preview as they were.
		if (requestCode == AddClassifiedActivity.PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			imageUri = data.getData();
			AddClassifiedActivity.preview(this, imageUri, imgPreview);
		}
	}
}
