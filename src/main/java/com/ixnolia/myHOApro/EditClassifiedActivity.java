package com.ixnolia.myHOApro;

import android.app.Activity;

public class EditClassifiedActivity extends Activity {
}
