package com.ixnolia.myHOApro.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The user's notifications from notification.php; only their number is used. */
public class NotificationResponse {
	@SerializedName("NotificationList")
	private List<Object> notificationList = new ArrayList<Object>();

	public List<Object> getNotificationList() {
		return notificationList;
	}
}
