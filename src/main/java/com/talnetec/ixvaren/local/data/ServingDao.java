/*
 * Stores followed service accounts in the "serving" table behind one shared instance, with
 * MessageGroup::getId as the id getter.
 */
package com.talnetec.ixvaren.local.data;

import com.talnetec.ixvaren.model.MessageGroup;
import com.talnetec.ixvaren.model.Serving;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的服务号
 */
public class ServingDao extends JsonTableDao<Serving> {
    private static ServingDao instance;

    private ServingDao() {
        super("serving", Serving.class, MessageGroup::getId);
    }

    public static synchronized ServingDao getInstance() {
        if (instance == null) {
            instance = new ServingDao();
        }
        return instance;
    }

    /**
     * Copies the rows into a new MessageGroup list, so callers can add other group kinds without
     * altering the list query returned.
     */
    public List<MessageGroup> getServings() {
        return new ArrayList<MessageGroup>(query(null));
    }
}
