package com.talnetec.ixvaren.model;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of the message tab: a conversation or source of messages with its latest message and
 * the count of messages not yet read. Groups sort latest first; two are equal when they are of
 * the same kind and have the same id.
 */
public abstract class MessageGroup extends BaseModel {
    protected int id;
    protected String title;
    protected String icon;
    /**
     * The latest message's text and time (ms).
     */
    protected String content;
    protected long ctime;
    @SerializedName("new_count")
    protected int newMessageCount;

    public int getId() {
        return id;
    }

    public String getGroupTitle() {
        return title;
    }

    public String getGroupIcon() {
        return icon;
    }

    public String getLatestContent() {
        return content;
    }

    public long getLatestTime() {
        return ctime;
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    public void setNewMessageCount(int newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    public void resetNewMessageCount() {
        newMessageCount = 0;
    }

    /**
     * Stores the group as it is now, so a reset count stays reset.
     */
    public abstract void resetNewMessageCache();

    @Override
    public int compareTo(BaseModel another) {
        return another instanceof MessageGroup ? Long.compare(((MessageGroup) another).getLatestTime(), getLatestTime()) : 0;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((MessageGroup) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
