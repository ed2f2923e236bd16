package com.talnetec.ixvaren.ui.home.app.model;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.model.BaseModel;

/**
 * A live video: its id for the server, its title and image, and where it is published
 * (baseUrl + "/" + publishName).
 */
public class LiveVideoInfo extends BaseModel {
    private int id;
    private String title;
    @SerializedName("thumb_image_url")
    private String thumbImageUrl;
    @SerializedName("base_url")
    private String baseUrl;
    @SerializedName("publish_name")
    private String publishName;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getPublishName() {
        return publishName;
    }
}
