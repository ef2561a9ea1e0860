package com.ixnolia.myHOApro;

import android.app.Activity;

public class AddClassifiedActivity extends Activity {
}
