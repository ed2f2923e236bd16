package com.talnetec.ixvaren.model;

/**
 * A picture attached to something: its thumbnail, its description and the picture itself.
 */
public class AttachPic extends BaseModel {
    private String thumbUrl;
    private String desc;
    private String picUrl;

    public AttachPic(String thumbUrl, String desc, String picUrl) {
        this.thumbUrl = thumbUrl;
        this.desc = desc;
        this.picUrl = picUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
