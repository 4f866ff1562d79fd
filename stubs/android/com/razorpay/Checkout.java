/* Stand-in for Razorpay's Checkout (a plain stand-in; the service is not rebuilt): a payment answers
 * unpaid; only a test's call of answerPaidForTest makes the next one answer paid. */
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    private static final int PAYMENT_CANCELED = 0;
    private static String paidIdForTest;

    public static void answerPaidForTest(String paymentId) {
        paidIdForTest = paymentId;
    }

    public void open(Activity activity, JSONObject options) {
        final PaymentResultListener listener = (PaymentResultListener) activity;
        final String paymentId = paidIdForTest;
        paidIdForTest = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paymentId != null) listener.onPaymentSuccess(paymentId);
                else listener.onPaymentError(PAYMENT_CANCELED, "Payment not completed");
            }
        });
    }
}
