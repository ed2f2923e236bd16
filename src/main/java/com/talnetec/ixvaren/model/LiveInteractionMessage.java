package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;
import com.talnetec.ixvaren.util.audio.ZYAudio;

import java.util.List;

/**
 * A message of a live room's interaction: text, a voice, images or a video, by a user, perhaps in
 * reply to (transpond) another message. Two are equal when their ids are; one being published has a
 * local (negative) id until the server's copy takes its place.
 */
public class LiveInteractionMessage extends BaseModel {
    private int id;
    private int uid;
    @SerializedName("user_name")
    private String userName;
    private String content;
    private LiveInteractionMessage transpond;
    private ZYAudio audio;
    private List<String> images;
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("video_thumb")
    private String videoThumb;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public LiveInteractionMessage getTranspond() {
        return transpond;
    }

    public void setTranspond(LiveInteractionMessage transpond) {
        this.transpond = transpond;
    }

    public ZYAudio getAudio() {
        return audio;
    }

    public void setAudio(ZYAudio audio) {
        this.audio = audio;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LiveInteractionMessage && ((LiveInteractionMessage) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
