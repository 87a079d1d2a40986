// Stand-in for the WeChat OpenSDK's request base (not the vendor's code).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
