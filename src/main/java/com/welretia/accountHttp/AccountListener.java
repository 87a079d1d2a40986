package com.welretia.accountHttp;

import org.json.JSONObject;

/** The account server's answer to a login request. */
public interface AccountListener {
    void Failure(String msg);

    void Response(JSONObject LoginMessage);
}
