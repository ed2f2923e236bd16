package com.talnetec.ixvaren.model;

import com.talnetec.ixvaren.local.data.OneStepRelationDao;

/**
 * A contact the user reaches in one step. The server gives who it is (id, title, icon); the
 * latest message and the new count are kept on the phone.
 */
public class OneStepRelation extends MessageGroup {

    /**
     * Takes over the parameters kept on the phone from the cached copy.
     */
    public void updateExtraParam(OneStepRelation cached) {
        content = cached.content;
        ctime = cached.ctime;
        newMessageCount = cached.newMessageCount;
    }

    @Override
    public void resetNewMessageCache() {
        OneStepRelationDao.getInstance().insertOrUpdate(this);
    }
}
