/*
 * Wraps one User read from the JSON key user, getter only.
 */
package com.talnetec.ixvaren.model;

public class UserDetail extends BaseModel {
    private User user;

    public User getUser() {
        return user;
    }
}
