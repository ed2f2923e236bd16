/*
 * Stores the latest private letter of each letter group in the "pl_msg_group" table behind one
 * shared instance, with MessageGroup::getId as the id getter.
 */
package com.talnetec.ixvaren.local.data;

import com.talnetec.ixvaren.model.MessageGroup;
import com.talnetec.ixvaren.model.PLMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信组（每组存其最新私信）
 */
public class PLMsgGroupDao extends JsonTableDao<PLMessage> {
    private static PLMsgGroupDao instance;

    private PLMsgGroupDao() {
        super("pl_msg_group", PLMessage.class, MessageGroup::getId);
    }

    public static synchronized PLMsgGroupDao getInstance() {
        if (instance == null) {
            instance = new PLMsgGroupDao();
        }
        return instance;
    }

    /**
     * Copies the rows into a new MessageGroup list so they can sit in one list with other group
     * kinds.
     */
    public List<MessageGroup> getPlMsgGroups() {
        return new ArrayList<MessageGroup>(query(null));
    }
}
