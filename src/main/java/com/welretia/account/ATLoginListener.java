package com.welretia.account;

/** The answer of a login; Login_Success carries the user's data as JSON. */
public interface ATLoginListener {
    void Login_Failure(String msg);

    void Login_Success(String jsonStr);
}
