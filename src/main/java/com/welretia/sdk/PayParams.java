/*
 * Holds one purchase as the game describes it: the product, its name, the price in yuan and the
 * game's own order id, all fixed at construction. It also holds an extension that stays null until
 * setExtension, which WeChatPay calls before ordering.
 */
package com.welretia.sdk;

/** What the game pays for; price is in yuan. */
public class PayParams {
    private String productId;
    private String productName;
    private double price;
    private String cpOrderId;
    private String extension;

    public PayParams(String productId, String productName, double price, String cpOrderId) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public double getPrice() {
        return price;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
