/*
 * Receives WeChat Pay's result. onCreate and onNewIntent pass the current intent to
 * IWXAPI.handleIntent, which delivers the response to onResp. onResp reports success when errCode
 * is 0, using order details held in static Util fields. Any other errCode is reported as a failure
 * carrying the code. The activity then finishes itself. The static instance field is overwritten
 * on each creation.
 */
package com.welretia.sdk.channel.official.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.PayResult;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static WXPayEntryActivity instance;
	public IWXAPI msgApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		WeChatSDK.getInstance().logUtil.progress("WXPay onCreate");
		super.onCreate(savedInstanceState);
		instance = this;
		// Util.appId must already be set when WeChat launches this activity, because both creation
		// and registration read it.
		msgApi = WXAPIFactory.createWXAPI(this, Util.appId);
		msgApi.registerApp(Util.appId);
		msgApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return the newest result.
		setIntent(intent);
		// msgApi is assigned in onCreate, which runs before onNewIntent.
		msgApi.handleIntent(intent, this);
	}

	/**
	 * Incoming requests are ignored. Only payment responses are handled.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	/*
	WXPay支付结束回调，errCode为0表示成功
	 */
	@Override
	public void onResp(BaseResp baseResp) {
		WeChatSDK.getInstance().logUtil.progress("onPayFinish, errCode = " + baseResp.errCode);
		if (baseResp.errCode == 0) {
			WeChatSDK.getInstance().logUtil.parameter("productId=" + Util.productId + ",cpOrderId=" + Util.cpOrderId + ",productName=" + Util.productName);
			// The order details are read from static Util fields, not from the response, so they
			// must describe the order that produced this response.
			PayResult payResult = new PayResult(Util.productId, Util.cpOrderId, Util.productName, "");
			WelretiaSDK.getInstance().onPaid(payResult, Util.cost);
		} else {
			WelretiaSDK.getInstance().onPayFailed("errCode: " + baseResp.errCode);
		}
		// Runs after both branches, so the activity closes whatever the outcome.
		finish();
	}
}
