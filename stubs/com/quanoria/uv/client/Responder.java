// Stand-in for the RTMP client library's call responder (com.quanoria.uv.client): hears the answer
// to one command sent with NetConnection.call.
package com.quanoria.uv.client;

import java.util.Map;

public interface Responder
{
    /** The server answered _result with this value. */
    void onResult(Object result);

    /** The server answered _error with this status object. */
    void onStatus(Map<String, Object> info);
}
