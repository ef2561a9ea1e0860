/*
 * Checks that the post text is not blank, then sends it to addpost.php with the community and user
 * ids from the "Login" preferences. On a reply containing the success text, it returns to
 * HomeActivity. The post button is disabled while the request runs and enabled again in both
 * callbacks, so taps during a request send nothing more. The back arrow and the device back key
 * both end in onBackPressed.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

// Writes a new post to the community feed (addpost.php) and goes back to Home, which finished
// itself before starting this screen.
public class AddPostActivity extends Activity {

	public static final String MyPREFERENCES1 = "Login";

	EditText ed_post;
	Button btn_post;
	ImageView img_back;
	String userid, communityid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addpost_message);

		SharedPreferences sharedpreference = getSharedPreferences(MyPREFERENCES1, Context.MODE_PRIVATE);
		userid = sharedpreference.getString("UserID", null);
		// Community comes from the saved "CommunityID"; the events form reads it from the session
		// instead.
		communityid = sharedpreference.getString("CommunityID", null);

		ed_post = (EditText) findViewById(R.id.ed_post);
		btn_post = (Button) findViewById(R.id.btn_post);
		img_back = (ImageView) findViewById(R.id.img_back);

		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btn_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the feed shows a post's title, so the text goes as both title and content
				String content = ed_post.getText().toString().trim();
				if (content.equals("")) {
					// Spaces alone count as empty because of the trim.
					Toast.makeText(getApplicationContext(), "Please write your post before posting", Toast.LENGTH_SHORT).show();
					return;
				}
				btn_post.setEnabled(false);
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("communityid", communityid);
				params.put("userid", userid);
				params.put("title", content);
				params.put("content", content);
				client.post(getResources().getString(R.string.base_url) + "webservice/registration/addpost.php",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								Log.v("Response", response);
								btn_post.setEnabled(true);
								if (response.contains("Post Added Successfully")) {
									Toast.makeText(getApplicationContext(), "Post Added Successfully", Toast.LENGTH_SHORT).show();
									onBackPressed();
								} else {
									// Any reply without the success text, including a server error
									// message, shows only this generic text.
									Toast.makeText(getApplicationContext(), "Post not added", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailure(Throwable e, String errorResponse) {
								btn_post.setEnabled(true);
								Toast.makeText(getApplicationContext(), "Internet connection failure", Toast.LENGTH_SHORT).show();
							}
						});
			}
		});
	}

	@Override
	public void onBackPressed() {
		// A successful post also leaves this way, so success and back end on the same new Home
		// screen.
		Intent i = new Intent(getApplicationContext(), HomeActivity.class);
		finish();
		startActivity(i);
	}
}
