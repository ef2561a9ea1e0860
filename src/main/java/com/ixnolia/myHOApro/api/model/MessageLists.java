/*
 * Wraps the reply list, which starts empty rather than null, so callers can loop over it even when
 * nothing fills it.
 */
package com.ixnolia.myHOApro.api.model;

import java.util.ArrayList;
import java.util.List;

/** Reply messages from getAllMessageNotification.php?action=getReplyMessages. */
public class MessageLists {
	private List<ReplyMessageList> replyMessageList = new ArrayList<ReplyMessageList>();

	public List<ReplyMessageList> getReplyMessageList() {
		return replyMessageList;
	}
}
