/*
 * Runs an Alipay payment in two halves. pay() stores the params by cpOrderId and asks the SDK
 * server for a new order. On success it runs PayTask.payV2 with the order's extension string on a
 * new background thread. The result map is sent to mHandler, which runs on the Looper of the
 * thread that constructed this object. The handler parses the map into an AlipayResponse, treats
 * some resultStatus values as success, and maps the others to failure messages. On success it
 * finds the stored PayParams by out_trade_no and reports onPaid with the parsed total amount.
 * payParamsMap is the state that links the two halves.
 */
package com.welretia.sdk.channel.official.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.INewOrderListener;
import com.welretia.sdk.IPay;
import com.welretia.sdk.PayParams;
import com.welretia.sdk.PayResult;
import com.welretia.sdk.log.LogUtil;
import com.welretia.sdk.server.json.NewOrderData;

import java.util.HashMap;
import java.util.Map;

public class AlipayPay implements IPay {
    public static final LogUtil logUtil = LogUtil.of("支付宝", "支付");

    /**
     * Only tags the message. It must match the case label in handleMessage.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Keyed by cpOrderId, so a second pay with the same id replaces the earlier entry. Entries are
     * removed only on the success path in handleMessage.
     */
    private Map<String, PayParams> payParamsMap = new HashMap<>();
    private Activity context;           // 原生上下文

    public AlipayPay(Activity context) {
        logUtil.progress("new AlipayPay");
        this.context = context;

        // 检查配置文件
        if (WelretiaSDK.getInstance().getSDKParams().getBoolean("AlipaySandbox")) {
            logUtil.parameter("启用AlipaySandbox环境");
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }

        // 没有配置，默认是正式环境的，不需要处理
    }

    @Override
    public void pay(PayParams payParams) {
        // 支付宝的特殊处理字段
        payParams.setExtension("{\"other\":\"alipay\"}");   // 支付宝专用的特殊json字段

        // Stored before the server call so the handler can find it later. The handler's lookup key
        // is the response's out_trade_no, which must equal this cpOrderId.
        payParamsMap.put(payParams.getCpOrderId(), payParams);

        WelretiaSDK.getInstance().newOrder(payParams, new INewOrderListener() {
            @Override
            public void onFailure(String info) {
                logUtil.error("onFailure, msg: " + info);
                // A failed server order is reported directly and Alipay is never invoked.
                WelretiaSDK.getInstance().onPayFailed(info);
            }
            @Override
            public void onSuccess(final NewOrderData newOrderData) {
                // This value is only logged. The pay thread reads the extension again from the
                // captured newOrderData.
                String orderInfo = newOrderData.getExtension();
                logUtil.parameter("onSuccess, orderInfo: " + orderInfo);

                // 必须异步调用
                final Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(context);
                        Map<String, String> result = alipay.payV2(newOrderData.getExtension(), true);   // 这个阻塞，直到付款完成才返回
                        // The result map is moved off the blocking worker thread to mHandler's
                        // thread, where all reporting happens.
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        // mHandler is a field initializer, so it already exists by the time any
                        // pay thread runs.
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        });
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return methodName.equals("pay");
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: { // 支付流程完成后的回调
                    logUtil.progress("handler message SDK_PAY_FLAG");
                    @SuppressWarnings("unchecked")
                    AlipayResponse alipayResponse = new AlipayResponse((Map<String, String>) msg.obj);
                    // A null result means the map could not be parsed. The break skips the status
                    // checks even when the status would have counted as success.
                    AlipayResult response = alipayResponse.getResult();
                    String resultStatus = alipayResponse.getResultStatus();
                    logUtil.parameter("AlipayResponse: " + alipayResponse);

                    if (response == null) {
                        WelretiaSDK.getInstance().onPayFailed("渠道返回结果解析错误");   // 特例
                        break;
                    }

                    // 9000、8000、6004 视为支付成功
                    if (TextUtils.equals(resultStatus, "9000") || TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                        logUtil.parameter("resultStatus: " + resultStatus);

                        // 需要查找对应的PayParams
                        String cpOrderId = response.getAlipay_trade_app_pay_response().getOut_trade_no();
                        // If out_trade_no matches no stored cpOrderId, the payment is reported as
                        // an internal error, not as paid.
                        PayParams payParams = payParamsMap.get(cpOrderId);
                        if (payParams == null) {
                            logUtil.error("no according payParams with cpOrderId: " + cpOrderId);
                            WelretiaSDK.getInstance().onPayFailed("内部错误");
                            break;
                        }

                        // 需要解析出支付价格
                        double cost ;
                        try {
                            // The amount comes from Alipay's response, not from the requested
                            // price. For example, total_amount "6.00" gives cost 6.0.
                            cost = Double.parseDouble(response.getAlipay_trade_app_pay_response().getTotal_amount());
                        } catch (NumberFormatException e) {
                            logUtil.error("total_amount double parse error for " + response.getAlipay_trade_app_pay_response().getTotal_amount());
                            WelretiaSDK.getInstance().onPayFailed("内部错误");
                            break;
                        }
                        // Product id, order id and name come from the stored PayParams. Only the
                        // cost comes from the response.
                        WelretiaSDK.getInstance().onPaid(new PayResult(payParams.getProductId(), payParams.getCpOrderId(),
                                payParams.getProductName(), ""), cost);

                        // 已经完成的payParams就清除掉
                        payParamsMap.remove(response.getAlipay_trade_app_pay_response().getOut_trade_no());
                    } else {
                        logUtil.error("支付失败, 错误码: " + resultStatus);
                        // 解析特定的resultStatus
                        if (TextUtils.equals(resultStatus, "4000")) {
                            WelretiaSDK.getInstance().onPayFailed("支付失败");
                        } else if (TextUtils.equals(resultStatus, "5000")) {
                            WelretiaSDK.getInstance().onPayFailed("重复请求");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            WelretiaSDK.getInstance().onPayFailed("用户中途取消");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            WelretiaSDK.getInstance().onPayFailed("网络连接出错");
                        } else {
                            WelretiaSDK.getInstance().onPayFailed("支付失败，原因不明");
                        }
                    }
                    break;
                }
            }
        }
    };
}
