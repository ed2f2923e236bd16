package com.talnetec.ixvaren.model;

import com.talnetec.ixvaren.local.data.ClassroomDao;

/**
 * A classroom the user follows, with its latest message; classrooms fold into one entry.
 */
public class Classroom extends MessageGroup {
    private boolean subscribed = true;

    public boolean isSubscribed() {
        return subscribed;
    }

    @Override
    public void resetNewMessageCache() {
        ClassroomDao.getInstance().insertOrUpdate(this);
    }
}
