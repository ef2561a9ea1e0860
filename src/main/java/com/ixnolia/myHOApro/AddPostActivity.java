package com.ixnolia.myHOApro;

import android.app.Activity;

public class AddPostActivity extends Activity {
}
