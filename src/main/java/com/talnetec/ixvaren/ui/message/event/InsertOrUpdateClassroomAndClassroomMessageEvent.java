package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.Classroom;

/**
 * A classroom's message arrived or it changed, or it was deleted (DELETE_CLASSROOM). With
 * paramsHasChanged only its parameters changed.
 */
public class InsertOrUpdateClassroomAndClassroomMessageEvent {
    private Classroom classroom;
    private ExtraAction extraAction;
    private boolean paramsHasChanged;

    public InsertOrUpdateClassroomAndClassroomMessageEvent(Classroom classroom, ExtraAction extraAction, boolean paramsHasChanged) {
        this.classroom = classroom;
        this.extraAction = extraAction;
        this.paramsHasChanged = paramsHasChanged;
    }

    public Classroom getClassroom() {
        return classroom;
    }

    public ExtraAction getExtraAction() {
        return extraAction;
    }

    public boolean isClassroomParamsHasChanged() {
        return paramsHasChanged;
    }
}
