package com.talnetec.ixvaren.jobs.event;

/**
 * Posted after each poll; the new count is PollHelper.getInstance().getNewMessageCount().
 */
public class UpdateNewMessageCountEvent {
}
