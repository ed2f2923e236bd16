package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * A stream of a live room: where it is published (baseUrl + publishName), what it samples
 * ("camera" or "screen") and its live status (3 and above: live).
 */
public class LiveStream extends BaseModel {
    private int id;
    @SerializedName("live_status")
    private int liveStatus;
    @SerializedName("sampling_source")
    private String samplingSource;
    @SerializedName("base_url")
    private String baseUrl;
    @SerializedName("publish_name")
    private String publishName;

    public int getId() {
        return id;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getSamplingSource() {
        return samplingSource;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getPublishName() {
        return publishName;
    }
}
