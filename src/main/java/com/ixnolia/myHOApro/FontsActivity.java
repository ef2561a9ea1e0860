package com.ixnolia.myHOApro;

import android.app.Activity;

public class FontsActivity extends Activity {
}
