package com.talnetec.ixvaren.model;

/**
 * The signed-in user with the token the server gave for them.
 */
public class Auth extends BaseModel {
    private String token;
    private User user;

    public Auth(String token, User user) {
        this.token = token;
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
