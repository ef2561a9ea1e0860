package com.ixnolia.myHOApro;

import android.app.Activity;

public class HoLoginActivity extends Activity {
}
