package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.PLMessage;

/**
 * A private letter arrived (its group goes to the top), or the user left its group (EXIT_PL_GROUP).
 */
public class InsertOrUpdatePlMsgGroupAndPlMsgEvent {
    private PLMessage plMessage;
    private ExtraAction extraAction;

    public InsertOrUpdatePlMsgGroupAndPlMsgEvent(PLMessage plMessage, ExtraAction extraAction) {
        this.plMessage = plMessage;
        this.extraAction = extraAction;
    }

    public PLMessage getPlMessage() {
        return plMessage;
    }

    public ExtraAction getExtraAction() {
        return extraAction;
    }
}
