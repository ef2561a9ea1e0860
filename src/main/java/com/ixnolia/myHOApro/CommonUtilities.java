package com.ixnolia.myHOApro;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

	  /**
     * Tag used on log messages.
     */
    private static final String TAG = "CommonUtilities";
    static final String DISPLAY_MESSAGE_ACTION =
            "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    
     public static void displayMessage(Context context, String message) {
    
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
      
	  
    }
}
