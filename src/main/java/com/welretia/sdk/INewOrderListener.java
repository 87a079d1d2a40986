package com.welretia.sdk;

import com.welretia.sdk.server.json.NewOrderData;

/** The SDK server's answer to a new order. */
public interface INewOrderListener {
    void onSuccess(NewOrderData newOrderData);

    void onFailure(String info);
}
