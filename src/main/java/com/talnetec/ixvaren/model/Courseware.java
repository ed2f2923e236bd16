package com.talnetec.ixvaren.model;

/**
 * A courseware file of a live room.
 */
public class Courseware extends BaseModel {
    private int id;
    private String name;
    private String url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
