/*
 * Holds the access token read from the JSON key access_token, getter only.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

public class Token extends BaseModel {
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
