/*
 * Folds a list of message groups into one entry: the constructor copies the list, and content and
 * time come from the member with the greatest time. The new count is the members' sum, and both
 * resets go to every member. Every member must be a MessageGroup, as each method casts it.
 */
package com.talnetec.ixvaren.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the message tab standing for all meetings (type 0) or all classrooms (type 1): it
 * shows the latest of them and the sum of their new counts.
 */
public class FoldingMessageWrapper extends MessageGroup {
    private final List<BaseModel> messageGroupList;

    public FoldingMessageWrapper(int type, List<? extends BaseModel> messageGroups) {
        // The type becomes the id, so by MessageGroup.equals two wrappers of one type are equal;
        // any type other than 0 gets the classroom title.
        id = type;
        title = type == 0 ? "会议" : "课堂";
        messageGroupList = new ArrayList<BaseModel>(messageGroups);
    }

    public List<BaseModel> getMessageGroupList() {
        return messageGroupList;
    }

    private MessageGroup latest() {
        MessageGroup latest = null;
        for (BaseModel bm : messageGroupList) {
            // Strict greater-than keeps the first of equal times; an empty list returns null,
            // which the getters turn into null content and time 0.
            if (latest == null || ((MessageGroup) bm).getLatestTime() > latest.getLatestTime()) {
                latest = (MessageGroup) bm;
            }
        }
        return latest;
    }

    @Override
    public String getLatestContent() {
        MessageGroup latest = latest();
        return latest == null ? null : latest.getGroupTitle() + "：" + latest.getLatestContent();
    }

    @Override
    public long getLatestTime() {
        MessageGroup latest = latest();
        return latest == null ? 0 : latest.getLatestTime();
    }

    @Override
    public int getNewMessageCount() {
        int count = 0;
        for (BaseModel bm : messageGroupList) {
            // Adds up the members' counts: 2, 0 and 5 give 7.
            count += ((MessageGroup) bm).getNewMessageCount();
        }
        return count;
    }

    @Override
    public void resetNewMessageCount() {
        for (BaseModel bm : messageGroupList) {
            ((MessageGroup) bm).resetNewMessageCount();
        }
    }

    @Override
    public void resetNewMessageCache() {
        // Call after resetNewMessageCount, so each member stores its count as zero.
        for (BaseModel bm : messageGroupList) {
            ((MessageGroup) bm).resetNewMessageCache();
        }
    }
}
