package com.welretia.sdk;

/** What the game hears from the SDK. */
public interface ISDKListener {
    void onInitialized();

    void onInitializeFailed(String msg);

    void onLogin(UserInfo userInfo);

    void onPaid(PayResult payResult, double cost);

    void onPayFailed(String msg);
}
