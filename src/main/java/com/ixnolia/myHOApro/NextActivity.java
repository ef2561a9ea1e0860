/*
 * Shows the notification layout and nothing else: no data is loaded and no views are wired up.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.os.Bundle;

import com.ixnolia.library.R;

public class NextActivity extends Activity {
	
	@Override
	   protected void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);
	       
	       setContentView(R.layout.notification);
	   }

}
