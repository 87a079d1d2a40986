/*
 * Pays through WeChat in two steps. First, pay records the order in Util's static fields, marks
 * the extension and asks the SDK server for an order through WelretiaSDK.newOrder. Then the
 * order's extension, which holds WeChat's signed pay fields, is turned into a PayReq and sent
 * through the WeChat open SDK. A failed order, a bad extension or a refused send each go to
 * WelretiaSDK.onPayFailed.
 */
package com.welretia.sdk.channel.official.wxpay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welretia.sdk.INewOrderListener;
import com.welretia.sdk.IPay;
import com.welretia.sdk.PayParams;
import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.server.json.NewOrderData;

import org.json.JSONException;
import org.json.JSONObject;

/** Pays by WeChat: the answer comes back through WXPayEntryActivity. */
public class WeChatPay implements IPay {
    private final Activity activity;

    public WeChatPay(Activity activity) {
        WeChatSDK.getInstance().logUtil.progress("new WeChatPay");
        this.activity = activity;
    }

    @Override
    public void pay(PayParams payParams) {
        // Requires WelretiaSDK.init to have read the settings first.
        Util.appId = WelretiaSDK.getInstance().getSDKParams().getString("WX_APPID");
        // Util's fields are static, so a second pay before WeChat answers the first overwrites
        // these values.
        Util.productId = payParams.getProductId();
        Util.cpOrderId = payParams.getCpOrderId();
        Util.productName = payParams.getProductName();
        Util.cost = payParams.getPrice();
        // This changes the caller's own PayParams, and the extension goes into the JSON of the
        // order request.
        payParams.setExtension("{\"other\":\"wxpay\"}");   // 微信专用的特殊json字段

        WelretiaSDK.getInstance().newOrder(payParams, new INewOrderListener() {
            @Override
            public void onFailure(String info) {
                WeChatSDK.getInstance().logUtil.error("onFailure, msg: " + info);
                WelretiaSDK.getInstance().onPayFailed(info);
            }

            @Override
            public void onSuccess(NewOrderData newOrderData) {
                try {
                    // getString throws JSONException when any of the six keys is missing, which
                    // lands in the catch below.
                    JSONObject order = new JSONObject(newOrderData.getExtension());
                    PayReq req = new PayReq();
                    req.appId = Util.appId;
                    req.partnerId = order.getString("partnerid");
                    req.prepayId = order.getString("prepayid");
                    req.packageValue = order.getString("package");
                    req.nonceStr = order.getString("noncestr");
                    req.timeStamp = order.getString("timestamp");
                    req.sign = order.getString("sign");
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, Util.appId);
                    api.registerApp(Util.appId);
                    // false means the request was not handed to WeChat; true means only that it
                    // was, and the outcome of the payment arrives later.
                    if (!api.sendReq(req)) {
                        WelretiaSDK.getInstance().onPayFailed("微信支付请求失败");
                    }
                } catch (JSONException e) {
                    WeChatSDK.getInstance().logUtil.exception("order parse error", e);
                    WelretiaSDK.getInstance().onPayFailed("渠道返回结果解析错误");
                }
            }
        });
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return methodName.equals("pay");
    }
}
