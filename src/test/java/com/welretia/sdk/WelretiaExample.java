package com.welretia.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The example: a game starts the SDK, logs in as a guest and prints what it gets. */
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
    }
}
