/*
 * Runs the SDK end to end under Robolectric the way a game would, printing what it gets instead of
 * asserting it. Game.start brings up the Activity, the account server and the SDK. Login, pay and
 * the ads then each work a dialog or a system screen by hand, and the looper is idled until the
 * Game's listener hears an answer. Every step works on the one Game and its activity.
 */
package com.welretia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.welretia.sdk.channel.csj.ad.AdSDK;
import com.welretia.sdk.utils.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The example: a game starts the SDK, logs in as a guest, pays by Alipay, shows a banner and prints what it gets. */
@RunWith(RobolectricTestRunner.class)
public class WelretiaExample {
    @Test
    public void run() throws Exception {
        // Sends Robolectric's captured log lines to stdout, so the SDK's logs show up beside the
        // printed results.
        ShadowLog.stream = System.out;
        Game game = Game.start();
        WelretiaSDK.getInstance().login();
        // Pressing login_quick in the dialog that login opened takes the guest path; await then
        // idles the looper until onLogin has set game.user.
        game.click("login_quick");
        game.await();
        System.out.println("The game's user: " + game.user);

        // pay opens the pay-method chooser, which is the latest dialog, so its positive button can
        // be pressed straight away.
        WelretiaSDK.getInstance().pay(new PayParams("diamond60", "60钻石", 6.0, "cp-order-1"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // 支付宝
        System.out.println("The pay's answer: " + game.await());

        AdSDK.getInstance().initSDK(game.activity, WelretiaSDK.getInstance().getSDKParams());
        // Without the phone-state permission, initSDK starts PermissionUtil.PermissionActivity;
        // Robolectric only records that Intent, so the activity is built from it here.
        PermissionUtil.PermissionActivity system = Robolectric.buildActivity(PermissionUtil.PermissionActivity.class,
                shadowOf(game.activity).getNextStartedActivity()).setup().get();
        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);   // the user allows
        // Answers with the request code that the activity actually recorded, so the result matches
        // the request it made.
        system.onRequestPermissionsResult(shadowOf(system).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        AdSDK.getInstance().showBanner();
        // Running the posted load is what adds the banner, so the content view is read only after
        // this.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = game.activity.findViewById(android.R.id.content);
        // The banner is the newest, last child of the content view.
        System.out.println("The banner: " + content.getChildAt(content.getChildCount() - 1));
    }
}
