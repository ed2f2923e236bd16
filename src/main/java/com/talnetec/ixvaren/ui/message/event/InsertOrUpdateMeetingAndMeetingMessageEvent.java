/*
 * Carries one meeting and its extra action to whoever handles the event; both are set only in the
 * constructor, and there are no setters, so the event stays as it was built.
 */
package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.Meeting;

/**
 * A meeting's message arrived, or the meeting was deleted (DELETE_MEETING).
 */
public class InsertOrUpdateMeetingAndMeetingMessageEvent {
    private Meeting meeting;
    private ExtraAction extraAction;

    public InsertOrUpdateMeetingAndMeetingMessageEvent(Meeting meeting, ExtraAction extraAction) {
        this.meeting = meeting;
        this.extraAction = extraAction;
    }

    public Meeting getMeeting() {
        return meeting;
    }

    public ExtraAction getExtraAction() {
        return extraAction;
    }
}
