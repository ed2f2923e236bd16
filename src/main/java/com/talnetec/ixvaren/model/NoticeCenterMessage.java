package com.talnetec.ixvaren.model;

/**
 * A message of the notice center; ctime in ms.
 */
public class NoticeCenterMessage extends BaseModel {
    private int id;
    private String content;
    private long ctime;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getCtime() {
        return ctime;
    }
}
