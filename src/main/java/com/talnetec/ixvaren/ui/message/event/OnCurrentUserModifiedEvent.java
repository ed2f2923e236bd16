package com.talnetec.ixvaren.ui.message.event;

/**
 * The signed-in user's cached profile changed.
 */
public class OnCurrentUserModifiedEvent {
}
