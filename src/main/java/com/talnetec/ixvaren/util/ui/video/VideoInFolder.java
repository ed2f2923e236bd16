package com.talnetec.ixvaren.util.ui.video;

import java.io.Serializable;

/**
 * A video file chosen or recorded on the phone, with the image that stands for it.
 */
public class VideoInFolder implements Serializable {
    private String path;
    private String thumbImagePathForDisplay;

    public VideoInFolder(String path, String thumbImagePathForDisplay) {
        this.path = path;
        this.thumbImagePathForDisplay = thumbImagePathForDisplay;
    }

    public String getPath() {
        return path;
    }

    public String getThumbImagePathForDisplay() {
        return thumbImagePathForDisplay;
    }
}
