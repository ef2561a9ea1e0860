package com.ixnolia.myHOApro.api.model;

/** One reply to the user's messages; isRead "0" means unread. */
public class ReplyMessageList {
	private String isRead;

	public String getIsRead() {
		return isRead;
	}
}
