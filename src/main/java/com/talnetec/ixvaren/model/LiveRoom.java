package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A live room (teaching space) of a college, opened by its creator; a course room is a class.
 */
public class LiveRoom extends BaseModel {
    private int id;
    private String name;
    private String college;
    /**
     * Whether the signed-in user has joined the room.
     */
    @SerializedName("is_joined")
    private boolean joined;
    @SerializedName("is_course")
    private boolean course;
    private User creator;
    @SerializedName("stream_list")
    private List<LiveStream> streamList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCollege() {
        return college;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isCourse() {
        return course;
    }

    public User getCreator() {
        return creator;
    }

    public List<LiveStream> getStreamList() {
        return streamList;
    }

    public void setStreamList(List<LiveStream> streamList) {
        this.streamList = streamList;
    }

    /**
     * The stream the creator's camera publishes to, if the room has one.
     */
    public LiveStream getCameraStream() {
        if (streamList != null) {
            for (LiveStream stream : streamList) {
                if ("camera".equals(stream.getSamplingSource())) {
                    return stream;
                }
            }
        }
        return null;
    }

    /**
     * The key matches when the room's name, college or creator's name holds it.
     */
    public boolean isMatchingSearchKey(String key) {
        return (name != null && name.contains(key))
                || (college != null && college.contains(key))
                || (creator != null && creator.getUserName() != null && creator.getUserName().contains(key));
    }
}
