/*
 * Restores a saved login or runs a new one through LoginHttp, then reports the outcome to an
 * ATLoginListener, to AccountManager's handler and with a toast. All fields are static, so every
 * instance shares the activity, data manager, listener, current Login_Mode and credentials.
 * InitDataManager must run first and setListener before any reply arrives, because Failure and
 * Response use m_Activity, DataManager and mListener. CheckLoginMessage loads the stored record
 * and, if it is recent, fills the mode and credentials that AutoLogin replays; each login method
 * records its mode and passes this object to LoginHttp, whose reply lands in Response or Failure.
 */
package com.welretia.account;

import android.app.Activity;
import android.os.Handler;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.welretia.accountHttp.AccountDataManager;
import com.welretia.accountHttp.AccountListener;
import com.welretia.accountHttp.LoginHttp;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class StartHttpLink implements AccountListener {

    static Activity m_Activity;
    static AccountDataManager DataManager;
    static String TAG = "HttpLink";
    static String mAPPID;
    /**
     * Mode of the login in progress or last restored: 0 fast, 1 account, 2 register-and-login, 3
     * phone; Failure and Response branch on it and Response stores it.
     */
    static int Login_Mode;
    /**
     * Starts true, so until CheckLoginMessage runs, a failure while AccountManager.firstAutoLogin
     * is set is treated by Failure as an auto-login failure.
     */
    static Boolean AutoLogin = true;
    static String AutoLogin_account;
    static String AutoLogin_password;
    static String AutoLogin_phone;
    static ATLoginListener mListener;

    protected void InitDataManager(Activity activity, String APPID){

        mAPPID=APPID;
        m_Activity = activity;
        DataManager = new AccountDataManager();
    }
    protected Boolean CheckLoginMessage(){

        // Any stored text that is not a JSON object, or a record lacking one of the keys read
        // below, lands in the catch and disables auto-login.
        String OldData = DataManager.load(m_Activity);

        int Time = GetTime();
        try {
            JSONObject m_json = new JSONObject(OldData);
            String Login_Time = m_json.getString("LoginTime");

            // Both values are local day numbers from GetTime, so a record saved on day 19000 is
            // still used on day 19007 (difference 7) and rejected on day 19008 (difference 8).
            if(Time - Integer.parseInt(Login_Time) > 7){
                AutoLogin = false;
                Toast.makeText(m_Activity,
                        "登陆凭证已过期，请重新登陆", Toast.LENGTH_SHORT).show();
            }else{
                //如果没有过期，取出上次登陆方式
                String mLogin_Mode = m_json.getString("Login_Mode");
                Login_Mode = Integer.parseInt(mLogin_Mode);
                AutoLogin_account = m_json.getString("account");
                AutoLogin_password = m_json.getString("password");
                AutoLogin_phone = m_json.getString("phone");

                AutoLogin = true;
            }
        } catch (JSONException e) {
            AutoLogin = false;
            ATLog.d("没有本地数据");
        }

        return AutoLogin;
    }

    /**
     * Replays the mode restored by CheckLoginMessage with the saved fields; modes 1 and 2 both go
     * through commonLoginHttp, which sets Login_Mode to 1, so a saved register-and-login is
     * retried as a plain account login. An unknown mode sends no request, so neither callback
     * fires.
     */
    protected void AutoLogin(){
        switch (Login_Mode){
            case 0:
                FastLoginHttp(m_Activity,mAPPID);
                break;
            case 1:
            case 2:
                commonLoginHttp(m_Activity,mAPPID,AutoLogin_account,AutoLogin_password);
                break;
            case 3:
                PhLoginHttp(m_Activity,mAPPID,AutoLogin_phone);
                break;
                default:
                    break;
        }
    }

    protected void setListener(ATLoginListener mlistener){
        mListener = mlistener;
    }
    protected void PhLoginHttp(Activity activity, String APPID, String PhoneNum){
        Login_Mode = 3 ;

        LoginHttp.getInstance().PhLoginHttp(activity, APPID, PhoneNum, this);
    }
    protected void registerAndLoginHttp(Activity activity, String APPID, String UserName, String Pwd){
        Login_Mode = 2 ;
        // Kept so Response can store it, because the password is not read from the server reply.
        AutoLogin_password = Pwd ;
        LoginHttp.getInstance().registerAndLoginHttp(activity,APPID, UserName , Pwd , this);
    }
    protected void FastLoginHttp(Activity activity, String APPID){
        Login_Mode = 0 ;
        LoginHttp.getInstance().FastLoginHttp(activity, APPID, this);

    }
    protected void commonLoginHttp(Activity activity, String APPID, String UserName, String Pwd){
        Login_Mode =1 ;
        AutoLogin_password = Pwd ;

        LoginHttp.getInstance().commonLoginHttp(activity, APPID, UserName, Pwd, this);
    }

    @Override
    public void Failure(String msg) {
        // When MTag.Interrupt is set the failure is dropped entirely: no handler message, listener
        // call or toast.
        if (MTag.Interrupt) {
            return;
        }

        // This branch depends only on the two flags, not on Login_Mode; clearing firstAutoLogin
        // sends later failures to the per-mode handling below.
        if(AutoLogin && AccountManager.firstAutoLogin){
            ATLog.d("自动登陆失败");
            AccountManager.firstAutoLogin = false;
            AccountManager.getInstance().handler.sendEmptyMessage(5);

            mListener.Login_Failure("Login fail");
            Toast.makeText(m_Activity,
                    "登陆失败 请重试", Toast.LENGTH_SHORT).show();
            return ;
        }

        // The handler receives the mode number itself as the message code; an unknown mode sends
        // no message but still notifies the listener and shows the toast.
        switch (Login_Mode){
            case 0:
                ATLog.d("快速登陆失败");
                AccountManager.getInstance().handler.sendEmptyMessage(Login_Mode);

                break;
            case 1:
                ATLog.d("账号登陆失败");
                AccountManager.getInstance().handler.sendEmptyMessage(Login_Mode);
                break;
            case 2:
                ATLog.d("账号注册并登陆失败");
                AccountManager.getInstance().handler.sendEmptyMessage(Login_Mode);

                break;
            case 3:
                ATLog.d("手机号登陆失败");

                AccountManager.getInstance().handler.sendEmptyMessage(Login_Mode);

                break;
            default:
                break;
        }
        mListener.Login_Failure("Login fail");
        Toast.makeText(m_Activity,
                "登陆失败 请重试", Toast.LENGTH_SHORT).show();

    }
    //0为快速登陆的消息
    //1为账号的登陆消息
    @Override
    public void Response(JSONObject LoginMessage) {
        try {
            ATLog.d("收到的参数是:"+LoginMessage.toString());
            ATLog.d("登陆成功 模式:" + Login_Mode);
            int Time = GetTime();

            // A missing token or user field throws JSONException, which routes to Failure below
            // instead of saving a partial record.
            String token = LoginMessage.getString("token");
            String  user_id = LoginMessage.getJSONObject("user").getString("user_id");
            String  account = LoginMessage.getJSONObject("user").getString("account");
            String password = AutoLogin_password ;
            String  phone = LoginMessage.getJSONObject("user").getString("phone");
            // Cleared before saving so a later failure no longer takes the auto-login branch in
            // Failure.
            AccountManager.firstAutoLogin = false;

            Map<String, Object> loginData = new HashMap<String, Object>();
            loginData.put("user_id", user_id);
            loginData.put("token", token);
            loginData.put("account",account);
            loginData.put("password",password);
            loginData.put("phone",phone);
            loginData.put("LoginTime",Time);
            loginData.put("Login_Mode",Login_Mode);


            final JSONObject mdata = new JSONObject(loginData);
            // The stored text is serialized here, so removing the password from mdata later
            // changes only the copy passed to the listener.
            DataManager.save(m_Activity,mdata.toString());

            // The no-argument Handler posts to the calling thread's looper; success is reported
            // one second later and skipped if MTag.Interrupt has been set by then.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!MTag.Interrupt) {
                        mdata.remove("password");
                        String CallBackMessage = mdata.toString();
                        mListener.Login_Success(CallBackMessage);

                        AccountManager.getInstance().handler.sendEmptyMessage(4);
                        if (Login_Mode == 0) {
                            Toast.makeText(m_Activity,
                                    "欢迎你 用户:游客", Toast.LENGTH_SHORT).show();
                        } else {
                            String s = account;
                            // Phone login greets with the phone number instead of the account
                            // name; mode 0 is greeted as a guest above.
                            if (account != null && Login_Mode == 3) {
                                s = phone;
                            }
                            Toast.makeText(m_Activity,
                                    "欢迎你 用户:"+s, Toast.LENGTH_SHORT).show();


                        }
                    }
                }
            }, 1000);

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply missing expected fields is reported through the same path as a network
            // failure.
            Failure("login Fail");
        }
    }

    // 本地日期的天数（自1970-01-01起），两者之差即相隔天数
    private int GetTime(){
        long now = System.currentTimeMillis();

        // Adding the zone offset before dividing puts the day boundary at local midnight: at
        // UTC+8, 20:00 UTC already counts as the next local day.
        return (int) ((now + TimeZone.getDefault().getOffset(now)) / DateUtils.DAY_IN_MILLIS);
    }

}
