package com.talnetec.ixvaren.ui.message.event;

import com.talnetec.ixvaren.model.Serving;

/**
 * A service account's message arrived or it changed; one no longer subscribed leaves the list.
 * With paramsHasChanged only its parameters changed.
 */
public class InsertOrUpdateServingAndServingMessageEvent {
    private Serving serving;
    private boolean paramsHasChanged;

    public InsertOrUpdateServingAndServingMessageEvent(Serving serving, boolean paramsHasChanged) {
        this.serving = serving;
        this.paramsHasChanged = paramsHasChanged;
    }

    public Serving getServing() {
        return serving;
    }

    public boolean isServingParamsHasChanged() {
        return paramsHasChanged;
    }
}
