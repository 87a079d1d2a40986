/*
 * Mirrors the result JSON, whose single key holds the order number and the total amount; the
 * amount is kept as text.
 */
package com.welretia.sdk.channel.official.alipay;

/** The JSON under "result" in payV2's answer. */
public class AlipayResult {
    /**
     * Starts as an empty response, so the getter gives a non-null object for a result built with
     * its defaults.
     */
    private TradeAppPayResponse alipay_trade_app_pay_response = new TradeAppPayResponse();

    public TradeAppPayResponse getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public static class TradeAppPayResponse {
        private String out_trade_no;
        private String total_amount;

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public String getTotal_amount() {
            return total_amount;
        }
    }
}
