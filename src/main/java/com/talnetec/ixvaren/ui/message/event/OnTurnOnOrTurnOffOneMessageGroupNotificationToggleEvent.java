package com.talnetec.ixvaren.ui.message.event;

/**
 * A message group's notification was turned on or off.
 */
public class OnTurnOnOrTurnOffOneMessageGroupNotificationToggleEvent {
}
