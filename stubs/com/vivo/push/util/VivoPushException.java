// Stand-in for the Vivo push SDK's VivoPushException: a failed initialize, with its code.
package com.vivo.push.util;

public class VivoPushException extends Exception {

    private final int code;

    public VivoPushException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
