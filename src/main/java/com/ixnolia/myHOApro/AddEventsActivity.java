package com.ixnolia.myHOApro;

import android.app.Activity;

public class AddEventsActivity extends Activity {
}
