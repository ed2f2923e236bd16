/*
 * Wraps a single one-step relation for the event's handlers; the relation is set once in the
 * constructor and only read after that.
 */
package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.OneStepRelation;

/**
 * A one-step relation's message arrived.
 */
public class InsertOrUpdateOneStepRelationAndMessageEvent {
    private OneStepRelation relation;

    public InsertOrUpdateOneStepRelationAndMessageEvent(OneStepRelation relation) {
        this.relation = relation;
    }

    public OneStepRelation getRelation() {
        return relation;
    }
}
