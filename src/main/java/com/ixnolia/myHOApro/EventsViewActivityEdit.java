package com.ixnolia.myHOApro;

import android.app.Activity;

public class EventsViewActivityEdit extends Activity {
}
