/*
 * Holds the user id, name and token that a channel hands to the game on login; none of them can
 * change after construction.
 */
package com.welretia.sdk;

/** The logged-in user that the game gets. */
public class UserInfo {
    private final String userId;
    private final String userName;
    private final String token;

    public UserInfo(String userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    /**
     * All three fields appear in the text, the token included.
     */
    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + ", userName=" + userName + ", token=" + token + "}";
    }
}
