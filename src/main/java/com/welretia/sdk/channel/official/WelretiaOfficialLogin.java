/*
 * Connects the official channel's user login to the SDK. The constructor reads the
 * ATO_LOGIN_DISABLED parameter, starts the account service only while login stays enabled, and
 * then posts the channel-initialized notification to the main thread. login() branches on the same
 * flag. When enabled it calls AccountManager's login, whose success callback parses the returned
 * JSON with Moshi into login data and reports a UserInfo. When disabled it reports a user built
 * from the device ID. Both a failed login and a failed parse are reported through
 * onChannelInitializeFailed.
 */
package com.welretia.sdk.channel.official;

import android.app.Activity;

import com.welretia.account.ATLoginListener;
import com.welretia.account.AccountManager;
import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.WelretiaUserAdapter;
import com.welretia.sdk.UserInfo;
import com.welretia.sdk.log.LogUtil;
import com.welretia.sdk.utils.GUtils;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

public class WelretiaOfficialLogin extends WelretiaUserAdapter {
    private static final LogUtil logUtil = LogUtil.of("WelretiaOfficial", "登录");
    /**
     * Built once per instance and reused by every Login_Success callback.
     */
    private final JsonAdapter<WelretiaOfficialLoginData> loginDataAdapter = new Moshi.Builder().build().adapter(WelretiaOfficialLoginData.class);
    /**
     * Written only in the constructor. login() reads it later to choose between the account
     * service and the device-ID fallback.
     */
    private boolean loginEnabled = true;          // 默认启用登录
    private Activity activity;

    public WelretiaOfficialLogin(Activity activity) {
        logUtil.progress("new WelretiaOfficialLogin");
        this.activity = activity;
        // 检查登录是否禁用，禁用则不初始化登录
        if (WelretiaSDK.getInstance().getSDKParams().getBoolean("ATO_LOGIN_DISABLED")) {
            logUtil.parameter("at official login disabled");
            loginEnabled = false;
        }

        if (loginEnabled) {
            // 初始化账户系统服务
            AccountManager.getInstance().InitALSDK(activity, WelretiaSDK.getInstance().getAppID());
        }

        // Posted whether or not login is enabled, so channel initialization is signalled in both
        // configurations.
        WelretiaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                WelretiaSDK.getInstance().onChannelInitialized();
            }
        });
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Case-sensitive exact match, so only "login" is reported as supported. A null methodName
        // throws NullPointerException here.
        return methodName.equals("login");
    }

    @Override
    public void login() {
        logUtil.progress("invoke login");
        if (loginEnabled) {
            AccountManager.getInstance().login(activity, new ATLoginListener() {
                @Override
                public void Login_Failure(String msg) {
                    logUtil.error("login_failure, msg: " + msg);
                    WelretiaSDK.getInstance().onChannelInitializeFailed("用户登录失败");
                }

                @Override
                public void Login_Success(String jsonStr) {
                    try {
                        WelretiaOfficialLoginData loginData = loginDataAdapter.fromJson(jsonStr);
                        // UserInfo takes the user id, account and token in that order. The
                        // fallback branch below keeps the same order.
                        WelretiaSDK.getInstance().onChannelLogin(new UserInfo(loginData.getUser_id(), loginData.getAccount(), loginData.getToken()));
                    } catch (IOException e) {
                        logUtil.exception("fromJson IOException", e);
                        WelretiaSDK.getInstance().onChannelInitializeFailed("用户数据解析错误");
                    }
                }
            });
        } else {
            // 禁用login，默认取设备id登录
            logUtil.progress("默认取设备ID");
            // The device ID becomes the user id, with a fixed name and token. No account-service
            // call is made, so this path always succeeds.
            WelretiaSDK.getInstance().onChannelLogin(new UserInfo(GUtils.getDeviceID(activity), "AT_Official_UserName", "AT_Official_UserToken"));
        }
    }
}
