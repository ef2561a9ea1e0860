package com.ixnolia.myHOApro;

import android.app.Activity;

public class EditProfileActivity extends Activity {
}
