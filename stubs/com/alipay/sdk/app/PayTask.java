// Stand-in for the Alipay client (not the vendor's code). Billing is not rebuilt: it answers
// unpaid, as a user who cancels ("6001"). Only test code may set `paid`; then it answers "9000"
// with a result built from the order string's biz_content (out_trade_no, total_amount).
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PayTask {
    private static boolean paid = false;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        if (!paid) {
            answer.put("resultStatus", "6001");
            answer.put("memo", "用户中途取消");
            answer.put("result", "");
            return answer;
        }
        try {
            JSONObject biz = new JSONObject(param(orderInfo, "biz_content"));
            JSONObject response = new JSONObject()
                    .put("code", "10000")
                    .put("msg", "Success")
                    .put("out_trade_no", biz.getString("out_trade_no"))
                    .put("total_amount", biz.getString("total_amount"))
                    .put("trade_no", UUID.randomUUID().toString().replace("-", ""));
            answer.put("resultStatus", "9000");
            answer.put("memo", "");
            answer.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException | UnsupportedEncodingException e) {
            answer.put("resultStatus", "4000");
            answer.put("memo", "订单信息错误");
            answer.put("result", "");
        }
        return answer;
    }

    private static String param(String orderInfo, String name) throws UnsupportedEncodingException {
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }
}
