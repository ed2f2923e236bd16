package com.talnetec.ixvaren.ui.home.event;

/**
 * Posted when a weibo draft was saved or changed.
 */
public class OnUpdateOneWeiboDraftEvent {
}
