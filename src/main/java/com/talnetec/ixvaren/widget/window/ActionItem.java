package com.talnetec.ixvaren.widget.window;

/**
 * One choice of a popup window: its title and whether it is the current one.
 */
public class ActionItem {
    private int titleRes;
    private boolean selected;

    public ActionItem(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
