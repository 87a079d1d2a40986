/*
 * Lets the user pick a payment method for the official channel. pay() posts an AlertDialog to the
 * main thread showing the price and product name. The chosen button hands the same PayParams to
 * either the WeChat payer or the Alipay payer. Both payers are created once in the constructor and
 * kept for this object's lifetime, so AlipayPay's pending-order map persists across payments.
 */
package com.welretia.sdk.channel.official;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.IPay;
import com.welretia.sdk.PayParams;
import com.welretia.sdk.channel.official.alipay.AlipayPay;
import com.welretia.sdk.channel.official.wxpay.WeChatPay;
import com.welretia.sdk.log.LogUtil;

public class WelretiaOfficialPay implements IPay {
    private static final LogUtil logUtil = LogUtil.of("WelretiaOfficial", "支付");
    private AlipayPay alipayPay;
    private WeChatPay weChatPay;
    private Activity activity;

    public WelretiaOfficialPay(Activity activity) {
        logUtil.progress("new WelretiaOfficialPay");
        this.activity = activity;

        // AlipayPay's constructor may switch the Alipay SDK to its sandbox environment when the
        // AlipaySandbox parameter is true.
        alipayPay = new AlipayPay(activity);
        weChatPay = new WeChatPay(activity);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return methodName.equals("pay");
    }

    @Override
    public void pay(final PayParams payParams) {
        logUtil.progress("pay");
        // 打开对话框，选择支付方式
        WelretiaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread because the dialog needs the UI thread. For example,
                // price 6 and product "Gems" show "支付 6元 购买【Gems】". No cancel listener is set, so
                // dismissing the dialog without a button starts neither payer.
                new AlertDialog.Builder(activity).setTitle("选择支付方式").setMessage("支付 " + payParams.getPrice() + "元 购买【" + payParams.getProductName() + "】")
                    .setNegativeButton("微信支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            weChatPay.pay(payParams);
                        }
                    }).setPositiveButton("支付宝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alipayPay.pay(payParams);
                    }
                }).show();
            }
        });
    }
}
