package com.talnetec.ixvaren.util.audio;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A voice: its file name, length in seconds and where it is (a URL, or PREFIX_FILE + a local path).
 */
public class ZYAudio implements Serializable {
    @SerializedName("file_name")
    private String fileName;
    private int duration;
    @SerializedName("audio_url")
    private String audioUrl;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
