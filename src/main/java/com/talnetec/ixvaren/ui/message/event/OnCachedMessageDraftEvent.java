package com.talnetec.ixvaren.ui.message.event;

/**
 * A message group's draft was kept or cleared.
 */
public class OnCachedMessageDraftEvent {
}
