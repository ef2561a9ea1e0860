// Stand-in for the PayPal payment library (billing): the checkout screen. It never takes a payment: it
// tells the delegate the payment was cancelled and answers RESULT_CANCELED.
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

public class PayPalActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPalResultDelegate delegate = (PayPalResultDelegate) getIntent()
                .getSerializableExtra(PayPal.EXTRA_RESULT_DELEGATE);
        if (delegate != null) delegate.onPaymentCanceled("CANCELED");
        setResult(RESULT_CANCELED);
        finish();
    }
}
