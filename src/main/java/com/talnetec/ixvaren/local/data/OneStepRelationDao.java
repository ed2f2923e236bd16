/*
 * Stores one-step relations in the "one_step_relation" table behind one shared instance; the list,
 * display, clear and batch write methods all pass straight through to JsonTableDao's query, clear
 * and insertOrUpdate.
 */
package com.talnetec.ixvaren.local.data;

import com.talnetec.ixvaren.model.MessageGroup;
import com.talnetec.ixvaren.model.OneStepRelation;

import java.util.List;

/**
 * 一步关系（联系人），按服务器给出的顺序
 */
public class OneStepRelationDao extends JsonTableDao<OneStepRelation> {
    private static OneStepRelationDao instance;

    private OneStepRelationDao() {
        super("one_step_relation", OneStepRelation.class, MessageGroup::getId);
    }

    public static synchronized OneStepRelationDao getInstance() {
        if (instance == null) {
            instance = new OneStepRelationDao();
        }
        return instance;
    }

    public List<OneStepRelation> getAllRelations() {
        return query(null);
    }

    /**
     * The relations the message tab lists: all of them.
     */
    public List<OneStepRelation> getDisplayRelations() {
        return getAllRelations();
    }

    public void clearOneStepRelation() {
        clear();
    }

    /**
     * Writes each relation in list order with its own insertOrUpdate call; an empty list writes
     * nothing and a null list throws NullPointerException.
     */
    public void insertOrUpdateRelations(List<OneStepRelation> relations) {
        for (OneStepRelation relation : relations) {
            insertOrUpdate(relation);
        }
    }
}
