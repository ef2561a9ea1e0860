// Stand-in for the PayPal payment library (billing, MEP): only the members the app calls. It talks to
// no one; its checkout (PayPalActivity) always answers unpaid.
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public final class PayPal {
    static final String EXTRA_PAYMENT_INFO = "com.paypal.android.PAYPAL_PAYMENT";
    static final String EXTRA_RESULT_DELEGATE = "com.paypal.android.RESULT_DELEGATE";

    private static PayPal instance;

    private PayPal() {
    }

    /** The library, or null until initWithAppID has run. */
    public static PayPal getInstance() {
        return instance;
    }

    public static synchronized PayPal initWithAppID(Context context, String appID, int server) {
        if (instance == null) instance = new PayPal();
        return instance;
    }

    public void setLanguage(String language) {
    }

    public void setFeesPayer(int feesPayer) {
    }

    public void setShippingEnabled(boolean enabled) {
    }

    public void setDynamicAmountCalculationEnabled(boolean enabled) {
    }

    /** The Intent that starts the checkout, for startActivityForResult. */
    public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
        Intent intent = new Intent(context, PayPalActivity.class);
        intent.putExtra(EXTRA_PAYMENT_INFO, payment);
        intent.putExtra(EXTRA_RESULT_DELEGATE, (java.io.Serializable) delegate);
        return intent;
    }
}
