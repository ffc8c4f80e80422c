/*
 * Shows an order's subject, body and total fee parsed from the "PayInfo" intent extra, and runs
 * PayTask calls for paying or for checking the account on worker threads. Each worker posts its
 * outcome to MessageHandler, which holds the activity only weakly and handles the outcome on the
 * main thread. A pay result with status "9000" or "8000" yields its out_trade_no, which is passed
 * to syncOrder. After a 3 second delay, syncOrder starts ContactWithService with that order
 * number.
 */
package com.alipay.sdk.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cydador.go.app.R;
import com.cydador.go.app.network.ContactWithService;

import java.lang.ref.WeakReference;

import unnamed.NetworkUtils;
import unnamed.PayResult;

public class PayActivity extends FragmentActivity {

    /**
     * Message.what codes that MessageHandler switches on; any other value is ignored.
     */
    private static final int MSG_PAY = 1;
    private static final int MSG_CHECK_ACCOUNT = 2;

	/**
	 * Created while the activity is constructed on the main thread, so the handler is bound to the
	 * main Looper and handleMessage may show Toasts; worker threads only call sendMessage on it.
	 */
	private Handler handler = new MessageHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_main);
        // PayInfo is a chain of key="value" pairs joined by &; each field parsed below must appear
        // with a leading & and a double-quoted value.
        String PayInfo = getIntent().getStringExtra("PayInfo");
        // Example: for ...&subject="Go class"&body=..., the marker &subject=" is 10 characters
        // long, so the start index lands on G and the substring stops at the next quote, giving Go
        // class.
        int subjectStartIndex = PayInfo.indexOf("&subject=\"") + "&subject=\"".length();
        String product_subject = PayInfo.substring(subjectStartIndex, PayInfo.indexOf("\"", subjectStartIndex));
        int bodyStartIndex = PayInfo.indexOf("&body=\"") + "&body=\"".length();
        String product_detail = PayInfo.substring(bodyStartIndex, PayInfo.indexOf("\"", bodyStartIndex));
        int priceStartIndex = PayInfo.indexOf("&total_fee=\"") + "&total_fee=\"".length();
        // The fee is displayed exactly as written in PayInfo, with no number formatting.
        String product_price = PayInfo.substring(priceStartIndex, PayInfo.indexOf("\"", priceStartIndex));
        ((TextView)findViewById(R.id.product_subject)).setText(product_subject);
        ((TextView)findViewById(R.id.product_detail)).setText(product_detail);
        ((TextView)findViewById(R.id.product_price)).setText(product_price);
    }

    /**
     * 支付宝支付业务
     *
     */
    public void pay(View v) {
        // The unchanged order string goes to PayTask.pay; the parsing in onCreate is only for
        // display.
        final String payInfo = getIntent().getStringExtra("PayInfo");
        Log.v("payInfo", payInfo);
        // PayTask.pay returns its result only when the payment flow ends, so it runs on its own
        // thread and the result string travels back as MSG_PAY.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = MSG_PAY;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 检测支付宝账户是否存在
     *
     */
    public void check(View v) {
        // Same worker pattern as pay: the boolean answer is boxed into msg.obj and unboxed by the
        // MSG_CHECK_ACCOUNT branch.
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(PayActivity.this);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();
                Message msg = new Message();
                msg.what = MSG_CHECK_ACCOUNT;
                msg.obj = isExist;
                handler.sendMessage(msg);
            }
        };
        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    /**
     * 获取SDK版本号
     */
    public void showSdkVersion() {
        // Runs on the calling thread and toasts the version string that PayTask reports.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    private void syncOrder(String orderNo) {
        // MessageHandler passes an empty order number when the result has no result info; that
        // case makes this call a no-op.
        if (orderNo == null || orderNo.length() == 0) {
            return;
        }
        // When offline, the order is not sent at all; the user only gets a long toast advising
        // them to log in again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "数据可能与服务器未同步，建议重新登录！", Toast.LENGTH_LONG).show();
        } else {
            final String orderNo2 = orderNo;
            // Posted to the main handler and run 3000 ms later; until then the pending Runnable
            // keeps PayActivity.this reachable.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(PayActivity.this, ContactWithService.class);
                    intent.putExtra("Action", "com.cydador.go.msg.pay.reply");
                    intent.putExtra("Cmd", "q确认支付MP");
                    intent.putExtra("订单号", orderNo2);
                    startService(intent);
                }
            }, 3000L);
            // Shown at once, before the delayed service start.
            Toast.makeText(this, "正在与服务器同步数据...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static nested class, so queued messages carry no implicit reference to the activity; the
     * activity is reached only through activityRef.
     */
    static class MessageHandler extends Handler {
        WeakReference<PayActivity> activityRef;

        MessageHandler(PayActivity activity) {
            activityRef = new WeakReference<PayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PayActivity activity = activityRef.get();
            // The activity may be collected while a worker is still running; its result is then
            // dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case PayActivity.MSG_PAY: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    Log.v("", (String)msg.obj);
                    String orderNo = "";
                    if (resultInfo != null && resultInfo.length() != 0) {
                        // Example: for result text containing out_trade_no="A123", the
                        // 14-character marker moves the start past the quote, and the substring up
                        // to the next quote yields A123.
                        int orderStartIndex = resultInfo.indexOf("out_trade_no=\"") + "out_trade_no=\"".length();
                        orderNo = resultInfo.substring(orderStartIndex, resultInfo.indexOf("\"", orderStartIndex));
                    }
                    String resultStatus = payResult.getResultStatus();

                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        activity.syncOrder(orderNo);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        activity.syncOrder(orderNo);
                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case PayActivity.MSG_CHECK_ACCOUNT: {
                    // The cast relies on check() storing a Boolean for this code.
                    Toast toast = Toast.makeText(activity, "检查结果为：" + (((Boolean) msg.obj).booleanValue()
                            ? "已存在" : "不存在"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
