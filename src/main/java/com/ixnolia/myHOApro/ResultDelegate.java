package com.ixnolia.myHOApro;

import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;

/**
 * Receives the PayPal checkout's outcome and keeps it in DealFinalActivity's result fields. The
 * library carries it in the checkout Intent, so it is Serializable.
 */
public class ResultDelegate implements PayPalResultDelegate, Serializable {

	private static final long serialVersionUID = 10001L;

	public void onPaymentSucceeded(String payKey, String paymentStatus) {
		DealFinalActivity.resultTitle = "SUCCESS";
		DealFinalActivity.resultInfo = "You have successfully completed your transaction.";
		DealFinalActivity.resultExtra = "Key: " + payKey;
	}

	public void onPaymentFailed(String paymentStatus, String correlationID,
			String payKey, String errorID, String errorMessage) {
		DealFinalActivity.resultTitle = "FAILURE";
		DealFinalActivity.resultInfo = errorMessage;
		DealFinalActivity.resultExtra = "Error ID: " + errorID + "\nCorrelation ID: "
				+ correlationID + "\nPay Key: " + payKey;
	}

	public void onPaymentCanceled(String paymentStatus) {
		DealFinalActivity.resultTitle = "CANCELED";
		DealFinalActivity.resultInfo = "The transaction has been cancelled.";
		DealFinalActivity.resultExtra = "";
	}
}
