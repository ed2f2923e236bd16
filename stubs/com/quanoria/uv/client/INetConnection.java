// Stand-in for the RTMP client library's connection interface (com.quanoria.uv.client): the
// listener a NetConnection reports to.
package com.quanoria.uv.client;

import java.util.Map;

public interface INetConnection
{
    interface Listener
    {
        /** info holds level, code (NetConnection.Connect.Success, .Failed, .Closed, ...) and description. */
        void onNetStatus(INetConnection connection, Map<String, Object> info);

        void onIOError(INetConnection connection, String message);

        /** A listener or responder threw while handling what the server sent. */
        void onAsyncError(INetConnection connection, String message, Exception e);
    }

    class ListenerAdapter implements Listener
    {
        @Override
        public void onNetStatus(INetConnection connection, Map<String, Object> info)
        {
        }

        @Override
        public void onIOError(INetConnection connection, String message)
        {
        }

        @Override
        public void onAsyncError(INetConnection connection, String message, Exception e)
        {
        }
    }
}
