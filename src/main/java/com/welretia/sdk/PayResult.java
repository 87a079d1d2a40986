/*
 * Holds the product, order id, name and extension of a paid order that the SDK passes to the
 * game's onPaid; none of them can change after construction.
 */
package com.welretia.sdk;

/** A paid order, as the game gets it. */
public class PayResult {
    private final String productId;
    private final String cpOrderId;
    private final String productName;
    private final String extension;

    public PayResult(String productId, String cpOrderId, String productName, String extension) {
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.productName = productName;
        this.extension = extension;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * The text leaves out the extension.
     */
    @Override
    public String toString() {
        return "PayResult{productId=" + productId + ", cpOrderId=" + cpOrderId + ", productName=" + productName + "}";
    }
}
