// Stand-in for the WeChat OpenSDK's answer (not the vendor's code).
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
}
