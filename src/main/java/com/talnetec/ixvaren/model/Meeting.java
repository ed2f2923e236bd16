package com.talnetec.ixvaren.model;

import com.talnetec.ixvaren.local.data.MeetingDao;

/**
 * A meeting the user takes part in, with its latest message; meetings fold into one entry.
 */
public class Meeting extends MessageGroup {

    @Override
    public void resetNewMessageCache() {
        MeetingDao.getInstance().insertOrUpdate(this);
    }
}
