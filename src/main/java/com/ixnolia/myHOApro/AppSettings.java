package com.ixnolia.myHOApro;

import android.content.Context;

/**
 * Per-community switches of the screens. This community allows posting and shows every part, so
 * each answers false.
 */
public class AppSettings {

	public static boolean feedPostingDisallowed(Context context) {
		return false;
	}

	public static boolean eventPostingDisallowed(Context context) {
		return false;
	}

	public static boolean hideDirectory(Context context) {
		return false;
	}

	public static boolean hideClassifieds(Context context) {
		return false;
	}
}
