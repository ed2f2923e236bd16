package com.talnetec.ixvaren.ui.main;

import com.talnetec.ixvaren.ui.main.model.MainTabItemTag;

/**
 * Asks the main screen to redraw one tab's badge from its fragment's new message count.
 */
public class UpdateOneMainTabViewEvent {
    private MainTabItemTag tag;

    public UpdateOneMainTabViewEvent(MainTabItemTag tag) {
        this.tag = tag;
    }

    public MainTabItemTag getTag() {
        return tag;
    }
}
