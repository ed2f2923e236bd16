package com.talnetec.ixvaren.ui.main.model;

/**
 * The main screen's tabs, in the order the tab bar shows them.
 */
public enum MainTabItemTag {
    MESSAGE, CONTACT, APP, PROFILE
}
