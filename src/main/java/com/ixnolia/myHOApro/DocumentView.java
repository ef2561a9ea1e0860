package com.ixnolia.myHOApro;

import android.app.Activity;

public class DocumentView extends Activity {
}
