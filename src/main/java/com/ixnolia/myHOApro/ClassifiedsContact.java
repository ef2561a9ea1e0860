package com.ixnolia.myHOApro;

import android.app.Activity;

public class ClassifiedsContact extends Activity {
}
