/*
 * Sends four kinds of login request (fast by device id, register-and-login, account and password,
 * phone) as JSON POSTs through Volley and forwards each reply to an AccountListener. Every public
 * login method stores its listener in the static m_listener, builds a body of the form {"appUdid":
 * ..., "data": {...}} and hands it to a private Create method that sends it. Because m_listener is
 * shared, a reply to an earlier request still in flight goes to whichever listener was registered
 * last. Callers reach the methods through the single instance returned by getInstance.
 */
package com.welretia.accountHttp;

import android.app.Activity;
import android.provider.Settings;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHttp {
    /**
     * Shared by all requests; a parsed reply goes to Response and any Volley error to Failure with
     * the same fixed message.
     */
    static AccountListener m_listener;
    static String TAG = "WelretiaHttp";
    static String Message ;

    /**
     * Holder class: the instance is created when getInstance first touches AccountHolder, and JVM
     * class initialization makes that creation happen once even across threads.
     */
    private static class AccountHolder {
        private static final LoginHttp sInstance = new LoginHttp();
    }
    public static LoginHttp getInstance() {
        return AccountHolder.sInstance;
    }

    /**
     * 快速登陆
     * @param activity
     * @param appUdid
     * @param listener
     */
    public void FastLoginHttp(Activity activity ,String appUdid, AccountListener listener) {
        m_listener = listener;
        String Android_ID = getAndroidId(activity) ;
        // Without a device id there is nothing to send, so the listener is failed at once and no
        // request is made.
        if(Android_ID!=null){
            LogManager.MLog("此设备号ID:"+Android_ID);
            Map<String, Object> merchant = new HashMap<String, Object>();
            Map<String, Object> merchant2 = new HashMap<String, Object>();
            merchant.put("appUdid", appUdid);
            // The device id is the only field inside "data" for fast login; the app id sits at the
            // top level.
            merchant2.put("machine_code", Android_ID);

            JSONObject jsonObject2 = new JSONObject(merchant2);
            merchant.put("data", jsonObject2);

            JSONObject jsonObject = new JSONObject(merchant);
            LogManager.MLog("发送的："+jsonObject.toString());
            CreateFSHttp(activity,jsonObject);
        }else{
            m_listener.Failure("login Fail");
            Toast.makeText(activity,
                    "设备号为空，请选择其他登陆方式", Toast.LENGTH_SHORT).show();
        }
    }




    private void  CreateFSHttp(Activity activity,JSONObject mJsonObject){
        // A new RequestQueue is created for each request rather than shared between calls.
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        LogManager.MLog("jsonObject="+mJsonObject.toString());


        String  mUrl = "https://accounts.example/api/v1/token/quick";

        // Volley runs the request off the main thread and delivers onResponse and onErrorResponse
        // on the main thread, so the listener can show toasts directly.
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, mUrl, mJsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogManager.MLog("response -> " + response.toString());

                // Any reply that parses as a JSON object is passed on unchanged; checking its
                // fields is left to the listener.
                m_listener.Response(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogManager.MLog("FSLogin ERROR:" + error.getMessage());
                // The Volley error detail is only logged; listeners receive the same "login Fail"
                // text for every error.
                m_listener.Failure("login Fail");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        requestQueue.add(jsonRequest);
    }

    //注册
    public void registerAndLoginHttp(Activity activity,String appUdid , String user , String pwd, AccountListener listener) {
        m_listener = listener;

        Map<String, Object> merchant = new HashMap<String, Object>();
        Map<String, Object> merchant2 = new HashMap<String, Object>();
        merchant.put("appUdid", appUdid);
        // Register-and-login and account login build identical bodies and differ only in the
        // endpoint that CreateRALHttp and CreateLHttp post to.
        merchant2.put("account", user);
        merchant2.put("password", pwd);

        JSONObject jsonObject2 = new JSONObject(merchant2);
        merchant.put("data", jsonObject2);

        JSONObject jsonObject = new JSONObject(merchant);

        CreateRALHttp(activity, jsonObject);
    }


    private void  CreateRALHttp(Activity activity,JSONObject mJsonObject){
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        // 请求体含密码，只记录appUdid
        LogManager.MLog("appUdid="+mJsonObject.optString("appUdid"));


        // Registration endpoint; its replies follow the same listener paths as the other logins.
        String mUrl = "https://accounts.example/api/v1/token/insert/account";

        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, mUrl, mJsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogManager.MLog("response -> " + response.toString());

                m_listener.Response(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogManager.MLog("RALogin ERROR:" + error.getMessage());
                m_listener.Failure("login Fail");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        requestQueue.add(jsonRequest);
    }



//    参数一：上下文，可以是Activity对象
//    参数二：软件的APPID
//    参数三：要登陆的账号
//    参数四：登陆的密码

    public void commonLoginHttp(Activity activity,String appUdid , String user , String pwd, AccountListener listener) {
        m_listener = listener;

        Map<String, Object> merchant = new HashMap<String, Object>();
        Map<String, Object> merchant2 = new HashMap<String, Object>();
        merchant.put("appUdid", appUdid);
        merchant2.put("account", user);
        merchant2.put("password", pwd);

        JSONObject jsonObject2 = new JSONObject(merchant2);
        merchant.put("data", jsonObject2);

        JSONObject jsonObject = new JSONObject(merchant);

        CreateLHttp(activity, jsonObject);

    }

    /**
     * Same request shape and callbacks as CreateRALHttp, posted to the account-login endpoint
     * instead.
     */
    private void  CreateLHttp(Activity activity,JSONObject mJsonObject){
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        // 请求体含密码，只记录appUdid
        LogManager.MLog("appUdid="+mJsonObject.optString("appUdid"));

        String mUrl = "https://accounts.example/api/v1/token/account";
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, mUrl, mJsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogManager.MLog("response -> " + response.toString());

                m_listener.Response(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogManager.MLog("Login ERROR:" + error.getMessage());
                m_listener.Failure("login Fail");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        requestQueue.add(jsonRequest);
    }

    //手机号登陆
    public void PhLoginHttp(Activity activity,String appUdid , String Phone, AccountListener listener) {
        m_listener = listener;

        Map<String, Object> merchant = new HashMap<String, Object>();
        Map<String, Object> merchant2 = new HashMap<String, Object>();
        merchant.put("appUdid", appUdid);
        // Phone login sends only the number, with no password or code.
        merchant2.put("phone", Phone);

        JSONObject jsonObject2 = new JSONObject(merchant2);
        merchant.put("data", jsonObject2);

        JSONObject jsonObject = new JSONObject(merchant);

        CreatePhHttp(activity, jsonObject);

    }

        private void  CreatePhHttp(Activity activity,JSONObject mJsonObject){
            RequestQueue requestQueue = Volley.newRequestQueue(activity);
            // The whole body is logged here; it holds only the app id and the phone number.
            LogManager.MLog("jsonObject="+mJsonObject.toString());

            String mUrl = "https://accounts.example/api/v1/token/insert/phone";
            JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, mUrl, mJsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogManager.MLog("response -> " + response.toString());

                    m_listener.Response(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogManager.MLog("PHLogin ERROR:" + error.getMessage());
                    m_listener.Failure("login Fail");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };

        requestQueue.add(jsonRequest);
    }



    public static String getAndroidId(Activity activity) {
        // Reads ANDROID_ID through the activity's content resolver; FastLoginHttp treats a null
        // result as having no device id.
        return Settings.System.getString( activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Looks Key up in the JSON held by the static Message; a parse error or a missing key gives
     * null rather than an exception.
     */
    public String ParseJson(String Key){
        String Value ;

        try {
            JSONObject m_json = new JSONObject(Message);
            Value = m_json.getString(Key);
        } catch (JSONException e) {
            LogManager.MLog("Json解析出错，错误信息=="+e);
            Value = null;
        }
        return Value;
    }
}
