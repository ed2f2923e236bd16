/*
 * Keeps meetings in the "meeting" JSON table behind one lazily built shared instance, with
 * MessageGroup::getId given as the id getter, and hands them out as MessageGroup entries.
 */
package com.talnetec.ixvaren.local.data;

import com.talnetec.ixvaren.model.MessageGroup;
import com.talnetec.ixvaren.model.Meeting;

import java.util.ArrayList;
import java.util.List;

/**
 * 参加的会议
 */
public class MeetingDao extends JsonTableDao<Meeting> {
    private static MeetingDao instance;

    private MeetingDao() {
        super("meeting", Meeting.class, MessageGroup::getId);
    }

    /**
     * Synchronized so that two threads calling at once cannot each build their own instance.
     */
    public static synchronized MeetingDao getInstance() {
        if (instance == null) {
            instance = new MeetingDao();
        }
        return instance;
    }

    /**
     * Copies the query(null) result into a new list typed as MessageGroup, so it can share one
     * list with other group kinds.
     */
    public List<MessageGroup> getServings() {
        return new ArrayList<MessageGroup>(query(null));
    }
}
