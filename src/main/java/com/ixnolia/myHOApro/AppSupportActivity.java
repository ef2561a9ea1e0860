package com.ixnolia.myHOApro;

import android.app.Activity;

public class AppSupportActivity extends Activity {
}
