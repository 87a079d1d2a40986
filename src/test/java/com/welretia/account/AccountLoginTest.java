/*
 * Drives the SDK's login flow end to end under Robolectric, the way a game would: each test calls
 * WelretiaSDK.login(), clicks dialog views through Game by their id names and types into
 * EditTexts. It then reads the outcome from what the game heard (game.await() or game.heard), the
 * user Game holds, the latest toast and which dialogs are showing. The static AccountManager
 * fields are shared by every test in the JVM, so setup resets them before Game.start(). Saved
 * logins go through an AccountDataManager on the game's activity, which lets a test plant a saved
 * login of a chosen age and mode before calling login().
 */
package com.welretia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.welretia.accountHttp.AccountDataManager;
import com.welretia.sdk.Game;
import com.welretia.sdk.WelretiaSDK;

import net.sendcloud.sendcloudsmslib.SmsGateway;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The official login, run from WelretiaSDK.login() as a game runs it. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    /**
     * Reads and writes the same saved login the SDK uses, so a test can inspect it after a login
     * or plant one before the next.
     */
    private final AccountDataManager data = new AccountDataManager();
    private Game game;

    @Before
    public void startGame() throws Exception {
        // Without these resets one test's static state would carry into the next: firstAutoLogin
        // set to true makes the next login() take the saved-login path, and selection_Screen would
        // still point at a dialog from an earlier activity.
        AccountManager.firstAutoLogin = true;   // each test is a new process for the SDK
        AccountManager.selection_Screen = null;
        game = Game.start();
    }

    private void type(String idName, String text) {
        ((EditText) game.view(idName)).setText(text);
    }

    private String saved() {
        return data.load(game.activity);
    }

    private void save(int daysAgo, int mode, String account, String password) throws Exception {
        long now = System.currentTimeMillis();
        // today is the local calendar day number: the zone offset is added to the epoch
        // milliseconds before dividing by 86400000. For a local time 1.5 days past the epoch,
        // today is 1, and daysAgo 6 stores LoginTime -5.
        long today = (now + TimeZone.getDefault().getOffset(now)) / 86400000L;
        data.save(game.activity, new JSONObject().put("LoginTime", today - daysAgo).put("Login_Mode", mode)
                .put("account", account).put("password", password).put("phone", "").toString());
    }

    /**
     * Opens the account dialog, goes on to its register dialog and submits the form, then returns
     * the game's answer, which starts with "login" when the backend took the new account.
     */
    private String register(String account, String password) throws Exception {
        WelretiaSDK.getInstance().login();
        game.click("login_account");
        game.click("login_register");
        type("setAccount_username", account);
        type("setAccount_password", password);
        game.click("setAccount_btn");
        return game.await();
    }

    @Test
    public void guestLoginReachesTheGameWithTheBackendsUser() throws Exception {
        WelretiaSDK.getInstance().login();
        game.click("login_quick");
        // A successful login's answer, as given by game.await(), starts with "login".
        assertTrue(game.await().startsWith("login"));
        assertEquals("guest_" + Game.DEVICE_ID, game.user.getUserName());
        assertTrue(game.user.getUserId().matches("\\d+"));
        // The token and user id saved for later logins must match what the game received.
        assertEquals(game.user.getToken(), new JSONObject(saved()).getString("token"));
        assertEquals(game.user.getUserId(), new JSONObject(saved()).getString("user_id"));
        assertEquals("欢迎你 用户:游客", ShadowToast.getTextOfLatestToast());
        assertFalse("the loading dialog is gone", AccountManager.loading_Screen.isShowing());
    }

    @Test
    public void registerThenLogInWithAccount() throws Exception {
        // register() both creates the account and logs it in, so the game already holds a user
        // here.
        assertTrue(register("player0001", "secret001").startsWith("login"));
        assertEquals("player0001", game.user.getUserName());
        String userId = game.user.getUserId();

        // A second login() in the same test is not the first, so it opens the selection dialog
        // instead of using the saved login.
        WelretiaSDK.getInstance().login();
        game.click("login_account");
        type("login_username", "player0001");
        type("login_password", "secret001");
        game.click("login_btn");
        assertTrue(game.await().startsWith("login"));
        // Logging in with the registered credentials gives back the same user id, not a new
        // account.
        assertEquals(userId, game.user.getUserId());
        assertEquals("欢迎你 用户:player0001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordAndTakenAccountFailBackToTheirDialog() throws Exception {
        register("player0002", "secret002");

        WelretiaSDK.getInstance().login();
        game.click("login_account");
        // Captured before the failing click so the test can check that this same dialog stays open
        // after the failure.
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        type("login_username", "player0002");
        type("login_password", "wrongpass");
        game.click("login_btn");
        // A rejected password reaches the game as initializeFailed with the login-failed text, and
        // the toast asks the user to retry.
        assertEquals("initializeFailed 用户登录失败", game.await());
        assertEquals("登陆失败 请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(loginDialog.isShowing());

        // Registering a name that already exists (player0002 was registered above) fails the same
        // way, leaves the register dialog open and hides the loading dialog again.
        game.click("login_register");
        Dialog registerDialog = ShadowDialog.getLatestDialog();
        type("setAccount_username", "player0002");
        type("setAccount_password", "secret002");
        game.click("setAccount_btn");
        assertEquals("initializeFailed 用户登录失败", game.await());
        assertTrue(registerDialog.isShowing());
        assertFalse(AccountManager.loading_Screen.isShowing());
    }

    @Test
    public void emptyAndShortInputIsRefusedBeforeSending() throws Exception {
        WelretiaSDK.getInstance().login();
        game.click("login_account");
        // Each row is account, password and the expected toast. The refusals happen before any
        // request: game.heard is still empty at the end of the test.
        String[][] cases = {
                {"", "secret001", "账号或密码为空，请重新输入"},
                {"short", "secret001", "账号至少8位，请重新输入"},
                {"player0003", "short", "密码至少8位，请重新输入"}};
        for (String[] c : cases) {
            type("login_username", c[0]);
            type("login_password", c[1]);
            game.click("login_btn");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The same three rows run again on the register form, which gives the same toasts.
        game.click("login_register");
        for (String[] c : cases) {
            type("setAccount_username", c[0]);
            type("setAccount_password", c[1]);
            game.click("setAccount_btn");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(game.heard.isEmpty());
    }

    @Test
    public void phoneLoginWithTheTextedCode() throws Exception {
        String phone = "13800138000";
        WelretiaSDK.getInstance().login();
        game.click("login_phone");
        type("register_phone", phone);
        game.click("register_sendsms");
        Button send = game.view("register_sendsms");
        // Sending the code is asynchronous, so the loop sleeps and drains the main looper up to
        // 100 times, about two seconds, until the button shows its sent countdown.
        for (int i = 0; i < 100 && !send.getText().toString().startsWith("已发送"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Right after the send the button shows 59 seconds left, and Send_Yet is true.
        assertEquals("已发送(59)s", send.getText().toString());
        assertTrue(AccountManager.Send_Yet);
        // SmsGateway.messagesTo lists the texts the gateway got for this number; the code is the
        // first six-digit run in the newest one.
        List<String> texts = SmsGateway.messagesTo(phone);
        Matcher code = Pattern.compile("\\d{6}").matcher(texts.get(texts.size() - 1));
        assertTrue(code.find());

        type("register_smscode", "");
        game.click("register_bt");
        assertEquals("验证码或手机号为空，请重新输入", ShadowToast.getTextOfLatestToast());
        // The wrong code is chosen so it always differs from the real one: 654321 when the texted
        // code is 123456, otherwise 123456.
        type("register_smscode", code.group().equals("123456") ? "654321" : "123456");
        game.click("register_bt");
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());

        type("register_smscode", code.group());
        game.click("register_bt");
        assertTrue(game.await().startsWith("login"));
        assertEquals("欢迎你 用户:" + phone, ShadowToast.getTextOfLatestToast());
        // Sixty seconds of looper time run the countdown out, and the button goes back to its
        // starting label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", send.getText().toString());
    }

    @Test
    public void aNumberTheGatewayRefusesCanBeSentAgain() throws Exception {
        WelretiaSDK.getInstance().login();
        game.click("login_phone");
        type("register_phone", "12345");
        game.click("register_sendsms");
        // Polls the same way, for about two seconds, until Send_Yet is set. The gateway refuses
        // the five-digit number, and the toast asks the user to check it.
        for (int i = 0; i < 100 && !AccountManager.Send_Yet; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AccountManager.Send_Yet);
        assertEquals("验证码发送失败，请检查手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedLoginLogsInAgainOnceBehindTheLoadingDialog() throws Exception {
        register("player0004", "secret004");
        String userId = game.user.getUserId();

        // Set again so that this login() counts as the first and uses the login saved by
        // register(). The loading dialog shows while it runs and is hidden once the game hears the
        // answer.
        AccountManager.firstAutoLogin = true;
        WelretiaSDK.getInstance().login();
        assertTrue(AccountManager.loading_Screen.isShowing());
        assertTrue(game.await().startsWith("login"));
        assertEquals(userId, game.user.getUserId());
        assertFalse(AccountManager.loading_Screen.isShowing());

        WelretiaSDK.getInstance().login();   // not the first login: the selection
        // The selection dialog is recognised by its containing the login_quick view.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(game.activity.getResources()
                .getIdentifier("login_quick", "id", game.activity.getPackageName())) != null);
    }

    @Test
    public void aWeekOldSavedLoginStillLogsInAndAnOlderOneHasExpired() throws Exception {
        // A six-day-old mode 0 saved login with no account still logs in behind the loading
        // dialog. An eight-day-old one gets the expired toast and opens the selection instead. The
        // cutoff lies between these two ages, and the test pins it no further.
        save(6, 0, "", "");
        WelretiaSDK.getInstance().login();
        assertTrue(AccountManager.loading_Screen.isShowing());
        assertTrue(game.await().startsWith("login"));

        AccountManager.firstAutoLogin = true;
        save(8, 0, "", "");
        WelretiaSDK.getInstance().login();
        assertEquals("登陆凭证已过期，请重新登陆", ShadowToast.getTextOfLatestToast());
        game.click("login_quick");   // the selection is open
        assertTrue(game.await().startsWith("login"));
    }

    @Test
    public void failedAutoLoginForgetsTheSavedLogin() throws Exception {
        // A mode 1 saved login for an account that was never registered fails. Once the looper
        // runs, the saved login is cleared to an empty string and the selection dialog replaces
        // the loading dialog.
        save(0, 1, "nobody0001", "secret000");
        WelretiaSDK.getInstance().login();
        assertEquals("initializeFailed 用户登录失败", game.await());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", saved());
        assertFalse(AccountManager.loading_Screen.isShowing());
        assertTrue(AccountManager.selection_Screen.isShowing());

        game.click("login_account");   // a later failure goes back to its own dialog
        type("login_username", "nobody0001");
        type("login_password", "secret000");
        game.click("login_btn");
        assertEquals("initializeFailed 用户登录失败", game.await());
        // After that first fallback, a failure leaves the account dialog open and does not bring
        // back the selection.
        assertTrue(AccountManager.accountLogin_Screen.isShowing());
        assertFalse(AccountManager.selection_Screen.isShowing());
    }

    @Test
    public void switchingAccountWhileLoadingDropsTheAutoLogin() throws Exception {
        // This saved login is valid, so the backend still answers after the user presses swaccount
        // on the loading dialog.
        save(0, 0, "", "");
        WelretiaSDK.getInstance().login();
        game.click("swaccount");
        assertTrue(AccountManager.selection_Screen.isShowing());
        String before = saved();
        // Waits up to 200 polls of 50 ms, about ten seconds, for the saved login to change, which
        // shows the backend's answer arrived. Two more seconds of looper time let any delayed
        // callback run before the check that the game heard nothing.
        for (int i = 0; i < 200 && saved().equals(before); i++) {   // the backend answers
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(game.heard.isEmpty());

        save(0, 1, "nobody0002", "secret000");   // a failing one is dropped too
        AccountManager.firstAutoLogin = true;
        WelretiaSDK.getInstance().login();
        game.click("swaccount");
        // With a failing saved login, the game hears "nothing" after the switch, and the selection
        // stays open.
        assertEquals("nothing", game.await());
        assertTrue(AccountManager.selection_Screen.isShowing());
    }

    @Test
    public void backButtons() throws Exception {
        WelretiaSDK.getInstance().login();
        game.click("login_account");
        // Each exit button goes one step back: from the account or phone dialog to the selection,
        // and from the register dialog to the account dialog, closing the register dialog.
        game.click("login_exitbutton");
        assertTrue(AccountManager.selection_Screen.isShowing());
        game.click("login_phone");
        game.click("register_exitbutton");
        assertTrue(AccountManager.selection_Screen.isShowing());
        game.click("login_account");
        game.click("login_register");
        game.click("setAccount_exitbutton");
        assertTrue(AccountManager.accountLogin_Screen.isShowing());
        assertFalse(AccountManager.setAccount_Screen.isShowing());
    }

    @Test
    public void loginTurnedOffAnswersWithTheDeviceId() throws Exception {
        // Restarts Game with ATO_LOGIN_DISABLED set. login() then answers at once, with the device
        // id as the user id, and shows no dialog.
        game = Game.start("ATO_LOGIN_DISABLED", "true");
        WelretiaSDK.getInstance().login();
        assertEquals(Game.DEVICE_ID, game.user.getUserId());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
