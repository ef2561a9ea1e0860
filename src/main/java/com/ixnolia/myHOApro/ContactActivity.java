package com.ixnolia.myHOApro;

import android.app.Activity;

public class ContactActivity extends Activity {
}
