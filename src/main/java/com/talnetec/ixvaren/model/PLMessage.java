package com.talnetec.ixvaren.model;

import com.talnetec.ixvaren.local.data.PLMsgGroupDao;

/**
 * The latest private letter of a letter group, standing for the group in the message tab: its id
 * is the group's, its title the group's name.
 */
public class PLMessage extends MessageGroup {

    @Override
    public void resetNewMessageCache() {
        PLMsgGroupDao.getInstance().insertOrUpdate(this);
    }
}
