/*
 * One shared instance gives the WeChat pay classes a common logger.
 */
package com.welretia.sdk.channel.official.wxpay;

import com.welretia.sdk.log.LogUtil;

/** The WeChat Pay module's shared state. */
public class WeChatSDK {
    private static final WeChatSDK instance = new WeChatSDK();
    public final LogUtil logUtil = LogUtil.of("微信", "支付");

    public static WeChatSDK getInstance() {
        return instance;
    }
}
