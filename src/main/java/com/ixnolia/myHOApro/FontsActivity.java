/*
 * Reads the stored size, maps it onto the seek bar as an offset from MIN_SIZE, and writes each
 * change back along with a live sample of the size. A progress of 0 stands for 12 and a progress
 * of 18 stands for 30.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnolia.library.R;

/**
 * Chooses the app's text size (12 to 30), stored at once as int "TextSize" in prefs "MyPrefs",
 * which the screens read when they open; back returns to the settings.
 */
public class FontsActivity extends Activity {

	static final int MIN_SIZE = 12;
	SharedPreferences sharedpreferences;
	TextView txt_size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_font);

		sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		txt_size = (TextView) findViewById(R.id.txt_size);
		SeekBar seekbar = (SeekBar) findViewById(R.id.seekbar);
		// A missing value counts as 14, and stored values below 12 are raised to 12, so the
		// progress is never negative; e.g. a stored 10 shows 12 with progress 0.
		int textSize = Math.max(sharedpreferences.getInt("TextSize", 14), MIN_SIZE);
		show(textSize);
		// The progress is set before the listener is attached, so opening the screen writes
		// nothing to the prefs.
		seekbar.setProgress(textSize - MIN_SIZE);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The listener commits on every step of the drag, so the last position reached is
				// the one kept.
				sharedpreferences.edit().putInt("TextSize", progress + MIN_SIZE).commit();
				show(progress + MIN_SIZE);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
				finish();
				startActivity(i);
			}
		});
	}

	/**
	 * The sample is drawn at the chosen size, so it previews the result.
	 */
	private void show(int size) {
		txt_size.setTextSize(size);
		txt_size.setText("Text size " + size);
	}
}
