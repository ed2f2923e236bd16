/*
 * Holds one video's id, title, play url and thumbnail url, filled from JSON with the thumb_url key
 * mapped to thumbUrl, and offers getters only.
 */
package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * A recorded video of a live room's teacher.
 */
public class LiveRoomVideo extends BaseModel {
    private int id;
    private String title;
    private String url;
    @SerializedName("thumb_url")
    private String thumbUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
