/*
 * One shared instance links the game to the official channel. init keeps the game's Activity and
 * listener, reads the settings from the app's assets the first time, and builds the login and pay
 * plug-ins; login and pay then hand straight to those plug-ins. The plug-ins report back through
 * the onChannel*, onPaid and onPayFailed methods, which pass each event to the listener from the
 * latest init. newOrder posts a pay request to the SDK server with Volley and parses the answer
 * with Moshi.
 */
package com.welretia.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.welretia.sdk.channel.official.WelretiaOfficialLogin;
import com.welretia.sdk.channel.official.WelretiaOfficialPay;
import com.welretia.sdk.log.LogUtil;
import com.welretia.sdk.server.json.NewOrderData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * The start of the SDK: the game calls init once with its Activity and listener, then login, pay
 * and the ads. The official channel's plug-ins answer through the onChannel and onPa* methods.
 */
public class WelretiaSDK {
    private static final LogUtil logUtil = LogUtil.of("WelretiaSDK", "SDK");
    private static final String PARAMS_FILE = "welretia_sdk.properties";
    private static final WelretiaSDK instance = new WelretiaSDK();

    /**
     * Bound to the main looper, so runOnMainThread can post work there from any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Moshi moshi = new Moshi.Builder().build();
    private Activity activity;
    private ISDKListener listener;
    private SDKParams sdkParams;
    private WelretiaUserAdapter userPlugin;
    private IPay payPlugin;

    private WelretiaSDK() {}

    public static WelretiaSDK getInstance() {
        return instance;
    }

    /**
     * A later call replaces the Activity and listener and builds fresh plug-ins, while the
     * settings stay as first read. If reading fails, the listener hears about it and no plug-ins
     * are built.
     */
    public void init(Activity activity, ISDKListener listener) {
        logUtil.progress("init");
        this.activity = activity;
        this.listener = listener;
        if (sdkParams == null) {   // the settings ship with the app: read once a process
            try (InputStream in = activity.getAssets().open(PARAMS_FILE)) {
                sdkParams = new SDKParams(in);
            } catch (IOException e) {
                logUtil.exception("no " + PARAMS_FILE + " in the assets", e);
                onChannelInitializeFailed("配置文件读取失败");
                return;
            }
        }
        userPlugin = new WelretiaOfficialLogin(activity);
        payPlugin = new WelretiaOfficialPay(activity);
    }

    /**
     * Needs a completed init, because the plug-in is made there.
     */
    public void login() {
        userPlugin.login();
    }

    public void pay(PayParams payParams) {
        payPlugin.pay(payParams);
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public String getAppID() {
        return sdkParams.getString("APPID");
    }

    /**
     * On the main thread the runnable runs at once, before this method returns; from any other
     * thread it is queued and runs later.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * These forwarders call the listener on whatever thread calls them.
     */
    public void onChannelInitialized() {
        listener.onInitialized();
    }

    public void onChannelInitializeFailed(String msg) {
        listener.onInitializeFailed(msg);
    }

    public void onChannelLogin(UserInfo userInfo) {
        listener.onLogin(userInfo);
    }

    public void onPaid(PayResult payResult, double cost) {
        listener.onPaid(payResult, cost);
    }

    public void onPayFailed(String msg) {
        listener.onPayFailed(msg);
    }

    /** Asks the SDK server for an order of payParams; the answer comes on the main thread. */
    public void newOrder(final PayParams payParams, final INewOrderListener orderListener) {
        final JsonAdapter<NewOrderData> orderAdapter = moshi.adapter(NewOrderData.class);
        // PayParams becomes JSON keyed by its field names. Moshi leaves out null fields by
        // default, so an unset extension is absent from the JSON. The body is built once, and
        // getBody returns its UTF-8 bytes.
        final String body = moshi.adapter(PayParams.class).toJson(payParams);
        StringRequest request = new StringRequest(Request.Method.POST, sdkParams.getString("ORDER_URL"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        NewOrderData data;
                        try {
                            // A body that is the JSON literal null parses to null, and a parse
                            // error is turned into null too, so both cases reach onFailure.
                            data = orderAdapter.fromJson(response);
                        } catch (IOException | RuntimeException e) {
                            logUtil.exception("new order parse error", e);
                            data = null;
                        }
                        if (data == null) {
                            orderListener.onFailure("订单解析错误");
                        } else {
                            orderListener.onSuccess(data);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this for network failures, timeouts and non-success
                        // statuses.
                        logUtil.error("new order failed: " + error);
                        orderListener.onFailure("下单失败");
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body.getBytes(Charset.forName("UTF-8"));
            }
        };
        // Volley.newRequestQueue makes and starts a new queue for each order.
        Volley.newRequestQueue(activity).add(request);
    }
}
