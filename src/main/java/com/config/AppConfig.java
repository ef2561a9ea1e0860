package com.config;

/** Build-time switches of the app. */
public class AppConfig {
	/** Home shows the community documents icon. */
	public static boolean showCommunityDocsIcon = true;
}
