/*
 * Collects a title, a description and an optional gallery picture, packs them into a multipart
 * post for classifiedsadd.php, and returns to ClassifiedActivity once the server's reply contains
 * the success text. The gallery pick comes back through onActivityResult, which keeps the
 * picture's Uri in imageUri and previews it. The post button reads that Uri later, when it builds
 * the request. The static helpers take the activity as a parameter, and ClassifiedsContact reuses
 * send and backToList for its own form.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnolia.library.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

/**
 * Posts a new classified (title, description and an optional picture from the gallery) to
 * classifiedsadd.php for the logged-in user, then goes back to the classifieds list.
 */
public class AddClassifiedActivity extends Activity {

	static final int PICK_IMAGE = 1;
	EditText ed_title, ed_describtion;
	ImageView imgPreview;
	/**
	 * Null until a picture is picked, and a null value posts the classified without a picture. A
	 * cancelled later pick leaves the last picture in place.
	 */
	Uri imageUri;
	String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_classified);

		SharedPreferences login = getSharedPreferences("Login", Context.MODE_PRIVATE);
		userid = login.getString("UserID", null);

		ed_title = (EditText) findViewById(R.id.ed_title);
		ed_describtion = (EditText) findViewById(R.id.ed_describtion);
		imgPreview = (ImageView) findViewById(R.id.imgPreview);

		((ImageView) findViewById(R.id.im_gallery)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, PICK_IMAGE);
			}
		});

		((ImageView) findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToList(AddClassifiedActivity.this);
			}
		});

		((Button) findViewById(R.id.btn_post)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// userid goes in before validation; if formFilled refuses, these params are
				// dropped and the next tap builds a new set.
				RequestParams params = new RequestParams();
				params.put("userid", userid);
				if (formFilled(AddClassifiedActivity.this, ed_title, ed_describtion, imageUri, params)) {
					send(AddClassifiedActivity.this, "classifiedsadd.php", params,
							"Classified Added Successfully");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the picker gives a result other than RESULT_OK, so any earlier picture stays.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			imageUri = data.getData();
			preview(this, imageUri, imgPreview);
		}
	}

	/** Shows the picked picture. */
	static void preview(Activity a, Uri imageUri, ImageView imgPreview) {
		try {
			// Decodes the whole picture at full size; if the Uri cannot be opened, the previous
			// preview stays.
			imgPreview.setImageBitmap(BitmapFactory.decodeStream(a.getContentResolver().openInputStream(imageUri)));
		} catch (FileNotFoundException e) {
			Log.e("Classified", "image not readable", e);
		}
	}

	/** Adds title, description and the picked picture to params, or shows what is missing. */
	static boolean formFilled(Activity a, EditText ed_title, EditText ed_describtion, Uri imageUri,
			RequestParams params) {
		String title = ed_title.getText().toString().trim();
		String description = ed_describtion.getText().toString().trim();
		// Checks run in order, so with both fields blank only the title message shows; text of
		// spaces alone counts as blank because of the trim.
		if (title.length() == 0) {
			Toast.makeText(a, "Please enter a title", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (description.length() == 0) {
			Toast.makeText(a, "Please enter a description", Toast.LENGTH_SHORT).show();
			return false;
		}
		params.put("title", title);
		params.put("description", description);
		if (imageUri != null) {
			try {
				// The picture goes as a stream under the fixed name classified.jpg, whatever its
				// real type; if it cannot be opened, the error is only logged and the classified
				// goes without it.
				params.put("image", a.getContentResolver().openInputStream(imageUri), "classified.jpg");
			} catch (FileNotFoundException e) {
				Log.e("Classified", "image not readable", e);
			}
		}
		return true;
	}

	/** Posts params to the given classifieds script; the success marker leads back to the list. */
	static void send(final Activity a, String script, RequestParams params, final String success) {
		final ProgressDialog dialog = new ProgressDialog(a);
		dialog.setMessage("Please Wait ...");
		dialog.setCancelable(false);
		dialog.show();
		// The address is the base_url string resource, then webservice/registration/, then the
		// script, for example classifiedsadd.php.
		new AsyncHttpClient().post(a.getResources().getString(R.string.base_url)
				+ "webservice/registration/" + script, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				dialog.dismiss();
				// The server's own text is shown, so its error messages reach the user; only a
				// reply containing the success text leaves the screen.
				Toast.makeText(a, response, Toast.LENGTH_LONG).show();
				if (response.contains(success)) {
					backToList(a);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				dialog.dismiss();
				Toast.makeText(a, "Internet Connection Failure", Toast.LENGTH_LONG).show();
			}
		});
	}

	/** The list reloads, so what was just saved shows there. */
	static void backToList(Activity a) {
		Intent list = new Intent(a.getApplicationContext(), ClassifiedActivity.class);
		// With CLEAR_TOP, an existing ClassifiedActivity in the task is cleared back to and
		// started again rather than stacked twice.
		list.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		a.finish();
		a.startActivity(list);
	}
}
