/*
 * Wraps the map that payV2 returns, keeping its resultStatus, result and memo texts. It parses the
 * result JSON into an AlipayResult when asked.
 */
package com.welretia.sdk.channel.official.alipay;

import android.text.TextUtils;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.Map;

/** payV2's answer: resultStatus, memo and the result JSON. */
public class AlipayResponse {
    private static final JsonAdapter<AlipayResult> resultAdapter = new Moshi.Builder().build().adapter(AlipayResult.class);
    private final String resultStatus;
    private final String result;
    private final String memo;

    /**
     * A key the map lacks leaves its field null.
     */
    public AlipayResponse(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /** The parsed result, empty for an empty one, null when it can't be parsed. */
    public AlipayResult getResult() {
        // A null or empty result gives an AlipayResult whose trade response exists but has null
        // fields.
        if (TextUtils.isEmpty(result)) {
            return new AlipayResult();
        }
        try {
            // fromJson returns null for the JSON literal null, so a null return can also mean
            // that, not only a parse error.
            return resultAdapter.fromJson(result);
        } catch (IOException | RuntimeException e) {
            AlipayPay.logUtil.exception("result parse error", e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
