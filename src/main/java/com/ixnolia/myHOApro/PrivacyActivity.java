package com.ixnolia.myHOApro;

import android.app.Activity;

public class PrivacyActivity extends Activity {
}
