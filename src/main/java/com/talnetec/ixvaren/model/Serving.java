package com.talnetec.ixvaren.model;

import com.talnetec.ixvaren.local.data.ServingDao;

/**
 * A service account the user follows, with its latest message.
 */
public class Serving extends MessageGroup {
    private boolean subscribed = true;

    public boolean isSubscribed() {
        return subscribed;
    }

    @Override
    public void resetNewMessageCache() {
        ServingDao.getInstance().insertOrUpdate(this);
    }
}
