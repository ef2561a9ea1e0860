// Stand-in for the PayPal payment library (billing): a payment as the app describes it.
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Stores a payment's details as set; setDescription and setMemo write one field, and setSubtotal
 * rounds half-up to two places, so 12.345 becomes 12.35.
 */
public class PayPalPayment implements Serializable {
    private String currencyType, recipient, merchantName, memo, customID, ipnUrl;
    private BigDecimal subtotal;
    private int paymentType;
    private PayPalInvoiceData invoiceData;

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setInvoiceData(PayPalInvoiceData invoiceData) {
        this.invoiceData = invoiceData;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    /** The same field as the memo. */
    public void setDescription(String description) {
        this.memo = description;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public void setIpnUrl(String ipnUrl) {
        this.ipnUrl = ipnUrl;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    @Override
    public String toString() {
        return "PayPalPayment[" + subtotal + " " + currencyType + " to " + recipient + ", " + merchantName + "]";
    }
}
