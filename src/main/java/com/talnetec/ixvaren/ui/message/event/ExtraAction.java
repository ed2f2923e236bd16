package com.talnetec.ixvaren.ui.message.event;

/**
 * What an insert-or-update event does besides inserting or updating.
 */
public enum ExtraAction {
    DELETE_ORG, EXIT_PL_GROUP, DELETE_MEETING, DELETE_CLASSROOM
}
