/*
 * Tests the official pay flow under Robolectric. WelretiaSDK.pay opens a chooser dialog, where the
 * positive button pays through Alipay and the negative through WeChat, and the game's answer is
 * read from game.await() or game.heard. A static paid field on PayTask and WXAPIFactory decides
 * whether billing answers paid; tests flip it by reflection, and it is reset after each test. The
 * WeChat path ends only when its entry activity starts with the answer, so the test builds that
 * activity itself. The last test feeds AlipayPay's handler result maps directly, to trace each
 * result code.
 */
package com.welretia.sdk.channel.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welretia.sdk.Game;
import com.welretia.sdk.PayParams;
import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.channel.official.alipay.AlipayPay;
import com.welretia.sdk.channel.official.wxpay.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** The official pay, run from WelretiaSDK.pay as a game runs it. */
@RunWith(RobolectricTestRunner.class)
public class OfficialPayTest {
    private Game game;

    @Before
    public void startGame() throws Exception {
        game = Game.start();
    }

    /**
     * The paid flags are static, so without this reset a paid answer would leak into the next
     * test.
     */
    @After
    public void unpaid() throws Exception {
        setPaid(PayTask.class, false);
        setPaid(WXAPIFactory.class, false);
    }

    /** Billing answers paid: test code alone does this. */
    private static void setPaid(Class<?> stand_in, boolean paid) throws Exception {
        // Sets the static boolean named paid on the given class. The null target works only
        // because the field is static.
        Field field = stand_in.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    /**
     * Checks the chooser's title before clicking, so a different dialog fails here rather than at
     * the click.
     */
    private void payBy(int button, PayParams params) {
        WelretiaSDK.getInstance().pay(params);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("选择支付方式", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
    }

    @Test
    public void alipayAnswersThePaidOrderOrTheCancel() throws Exception {
        assertTrue(EnvUtils.isSandBox());   // AlipaySandbox=true in the settings file
        payBy(AlertDialog.BUTTON_POSITIVE, new PayParams("p1", "60钻石", 6.0, "order-1"));
        // Unpaid, Alipay reports that the user cancelled. Paid, the answer carries the product id,
        // order id, name and amount.
        assertEquals("payFailed 用户中途取消", game.await());

        setPaid(PayTask.class, true);
        payBy(AlertDialog.BUTTON_POSITIVE, new PayParams("p2", "月卡", 30.0, "order-2"));
        assertEquals("paid PayResult{productId=p2, cpOrderId=order-2, productName=月卡} cost 30.0", game.await());
    }

    @Test
    public void weChatAnswersThroughItsEntryActivity() throws Exception {
        payBy(AlertDialog.BUTTON_NEGATIVE, new PayParams("p3", "礼包", 12.5, "order-3"));
        // Unpaid, WeChat answers with errCode -2.
        assertEquals("payFailed errCode: -2", answerFromWeChat());

        setPaid(WXAPIFactory.class, true);
        payBy(AlertDialog.BUTTON_NEGATIVE, new PayParams("p4", "皮肤", 18.0, "order-4"));
        assertEquals("paid PayResult{productId=p4, cpOrderId=order-4, productName=皮肤} cost 18.0", answerFromWeChat());
    }

    /** The system's part: WeChat's answer starts the entry activity. */
    private String answerFromWeChat() throws Exception {
        Intent answer = null;
        // Polls up to 200 times at 50 ms, about ten seconds, for the activity started by WeChat's
        // answer, draining the main looper each time. If nothing starts, the next line fails on
        // the null answer.
        for (int i = 0; i < 200 && answer == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            answer = shadowOf(game.activity).getNextStartedActivity();
        }
        assertEquals(game.activity.getPackageName() + ".wxapi.WXPayEntryActivity", answer.getComponent().getClassName());
        // Building the entry activity delivers the answer, and the last thing the game heard is
        // returned.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        return game.heard.get(game.heard.size() - 1);
    }

    @Test
    public void aRefusedNewOrderFailsThePay() throws Exception {
        // The order URL points at an endpoint that refuses the order, so the pay fails with the
        // order-failed message.
        game = Game.start("ORDER_URL", "https://accounts.example/api/v1/none");
        payBy(AlertDialog.BUTTON_POSITIVE, new PayParams("p1", "60钻石", 6.0, "order-5"));
        assertEquals("payFailed 下单失败", game.await());
    }

    @Test
    public void alipayHandlerBranches() throws Exception {
        // Paying once leaves order-6 open for the handler, even though the cancel has already
        // answered the game.
        AlipayPay alipay = new AlipayPay(game.activity);
        alipay.pay(new PayParams("p1", "60钻石", 6.0, "order-6"));
        assertEquals("payFailed 用户中途取消", game.await());   // order-6 is still open
        Field field = AlipayPay.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        // The private handler is driven directly, with message what 1 and a map of resultStatus
        // and result.
        Handler handler = (Handler) field.get(alipay);
        // Rows are status, result body and expected message. Codes 4000 to 7000 map to their own
        // failure texts. 9000 with a body that is not JSON fails to parse. An empty body, another
        // order number, or an amount that is not a number under 8000 each give the internal error.
        String[][] cases = {
                {"4000", "", "支付失败"},
                {"5000", "", "重复请求"},
                {"6001", "", "用户中途取消"},
                {"6002", "", "网络连接出错"},
                {"7000", "", "支付失败，原因不明"},
                {"9000", "not json", "渠道返回结果解析错误"},
                {"9000", "", "内部错误"},
                {"9000", trade("order-x", "6.00"), "内部错误"},
                {"8000", trade("order-6", "six"), "内部错误"},
        };
        for (String[] c : cases) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", c[0]);
            result.put("result", c[1]);
            handler.handleMessage(Message.obtain(handler, 1, result));
            assertEquals("payFailed " + c[2], game.heard.get(game.heard.size() - 1));
        }
        // A body naming order-6 with amount 6.00, the open order and its price, is reported as
        // paid under status 6004.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6004");
        result.put("result", trade("order-6", "6.00"));
        handler.handleMessage(Message.obtain(handler, 1, result));
        assertEquals("paid PayResult{productId=p1, cpOrderId=order-6, productName=60钻石} cost 6.0",
                game.heard.get(game.heard.size() - 1));
    }

    /**
     * Builds a result body holding out_trade_no and total_amount, both as strings, inside
     * alipay_trade_app_pay_response.
     */
    private static String trade(String outTradeNo, String totalAmount) {
        return "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + outTradeNo
                + "\",\"total_amount\":\"" + totalAmount + "\"}}";
    }
}
