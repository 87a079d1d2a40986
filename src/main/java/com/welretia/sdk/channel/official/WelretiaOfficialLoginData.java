package com.welretia.sdk.channel.official;

/** The user's data that the account module hands on after a login. */
public class WelretiaOfficialLoginData {
    private String user_id;
    private String account;
    private String token;

    public String getUser_id() {
        return user_id;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}
