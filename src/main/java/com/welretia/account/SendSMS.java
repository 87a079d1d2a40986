/*
 * Sends a random six-digit code to a phone through SmsGateway. On the main thread, success hands
 * the code to AccountManager.lockButton and failure shows a toast; either way
 * AccountManager.Send_Yet becomes true. One shared instance keeps the last Activity given to
 * InitSMS or Send.
 */
package com.welretia.account;

import android.app.Activity;
import android.widget.Toast;

import net.sendcloud.sendcloudsmslib.SmsGateway;

import java.security.SecureRandom;

/** Sends a 6-digit login code by SMS and locks the send button while it is valid. */
public class SendSMS {
    private static final SendSMS instance = new SendSMS();
    private final SecureRandom random = new SecureRandom();
    private Activity activity;

    public static SendSMS getInstance() {
        return instance;
    }

    public void InitSMS(Activity activity) {
        this.activity = activity;
    }

    public void Send(Activity activity, String phone) {
        this.activity = activity;
        // nextInt(900000) gives 0 to 899999, so the code runs from 100000 to 999999 and always has
        // six digits.
        final int code = 100000 + random.nextInt(900000);
        SmsGateway.send(phone, "您的登录验证码是" + code + "，请勿告诉他人。", new SmsGateway.Callback() {
            @Override
            public void onSuccess() {
                ATLog.d("验证码已发送");
                // The callbacks read the activity field when they run, so a later Send or InitSMS
                // changes which Activity an earlier answer uses.
                SendSMS.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AccountManager.getInstance().lockButton(code);
                        AccountManager.Send_Yet = true;
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                ATLog.d("验证码发送失败: " + msg);
                SendSMS.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SendSMS.this.activity, "验证码发送失败，请检查手机号", Toast.LENGTH_SHORT).show();
                        AccountManager.Send_Yet = true;
                    }
                });
            }
        });
    }
}
