package com.talnetec.ixvaren.service.version;

/**
 * Asks every open screen to stop the IM service and close.
 */
public class ForcibleCloseAppEvent {
}
