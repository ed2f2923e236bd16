/*
 * Carries the notice center's title and logo, read from the JSON keys notice_center_title and
 * notice_center_logo, with getters only.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

public class NewMessageCount extends BaseModel {
    @SerializedName("notice_center_title")
    private String noticeCenterTitle;
    @SerializedName("notice_center_logo")
    private String noticeCenterLogo;

    public String getNoticeCenterTitle() {
        return noticeCenterTitle;
    }

    public String getNoticeCenterLogo() {
        return noticeCenterLogo;
    }
}
