/* Stand-in for Razorpay's PaymentResultListener (a plain stand-in; the service is not rebuilt). */
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String description);
}
