package com.ixnolia.myHOApro;

import android.app.Activity;

public class NotificationViewActivity extends Activity {
}
