package com.welretia.sdk.server.json;

/** The SDK server's new order; the extension carries what the pay channel needs. */
public class NewOrderData {
    private String extension;

    public String getExtension() {
        return extension;
    }
}
