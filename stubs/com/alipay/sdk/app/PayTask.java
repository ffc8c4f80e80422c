// STAND-IN for the Alipay SDK's PayTask (its old single-argument pay API), a billing service that
// is not rebuilt. No Alipay is reached: pay() answers a payment the user cancelled (resultStatus
// 6001), unless a test's own call to setPaid(true) makes it answer paid, with the order echoed in
// result as Alipay does; there is no account, and getVersion() names the stand-in.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** Only a test's own call makes payments succeed. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }

    public String getVersion() {
        return "stand-in 2.0";
    }
}
