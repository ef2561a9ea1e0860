package com.ixnolia.myHOApro;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Turns a "yyyy-MM-dd HH:mm:ss" stamp into a time relative to now, e.g. "5 minutes ago". */
public class HomeActivityTime {

	public String GetTime(String created) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(created);
		} catch (Exception e) {
			// an odd stamp is shown as it came
			return created;
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "Just now";
		}
		if (minutes < 60) {
			return minutes == 1 ? "1 minute ago" : minutes + " minutes ago";
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return hours == 1 ? "1 hour ago" : hours + " hours ago";
		}
		long days = hours / 24;
		if (days == 1) {
			return "Yesterday";
		}
		if (days < 7) {
			return days + " days ago";
		}
		return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(date);
	}
}
