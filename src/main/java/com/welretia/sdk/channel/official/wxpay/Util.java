package com.welretia.sdk.channel.official.wxpay;

/** The WeChat order that is being paid, read back when WeChat answers. */
public class Util {
    public static String appId;
    public static String productId;
    public static String cpOrderId;
    public static String productName;
    public static double cost;
}
