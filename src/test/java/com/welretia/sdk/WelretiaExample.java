package com.welretia.sdk;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The example: a game starts the SDK, logs in as a guest, pays by Alipay and prints what it gets. */
@RunWith(RobolectricTestRunner.class)
public class WelretiaExample {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Game game = Game.start();
        WelretiaSDK.getInstance().login();
        game.click("login_quick");
        game.await();
        System.out.println("The game's user: " + game.user);

        WelretiaSDK.getInstance().pay(new PayParams("diamond60", "60钻石", 6.0, "cp-order-1"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // 支付宝
        System.out.println("The pay's answer: " + game.await());
    }
}
