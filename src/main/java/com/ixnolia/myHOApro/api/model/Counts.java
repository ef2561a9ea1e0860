/*
 * A read-only holder of four badge counts. With no setters, its fields can only be filled by
 * reflection, and any count left unfilled stays 0.
 */
package com.ixnolia.myHOApro.api.model;

/** Badge counts from getAllMessageNotification.php?action=getCounts. */
public class Counts {
	private int invoiceCounts;
	private int contactHOACounts;
	private int classifiedsCounts;
	private int eventsCounts;

	public int getInvoiceCounts() {
		return invoiceCounts;
	}

	public int getContactHOACounts() {
		return contactHOACounts;
	}

	public int getClassifiedsCounts() {
		return classifiedsCounts;
	}

	public int getEventsCounts() {
		return eventsCounts;
	}
}
