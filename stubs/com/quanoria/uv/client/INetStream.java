// Stand-in for the RTMP client library's stream interface (com.quanoria.uv.client): the listener a
// NetStream reports to.
package com.quanoria.uv.client;

import java.util.Map;

public interface INetStream
{
    interface Listener
    {
        /** info holds level, code (NetStream.Publish.Start, .BadName, NetStream.Unpublish.Success, ...) and description. */
        void onNetStatus(INetStream stream, Map<String, Object> info);

        void onIOError(INetStream stream, String message);

        void onAsyncError(INetStream stream, String message, Exception e);
    }

    class ListenerAdapter implements Listener
    {
        @Override
        public void onNetStatus(INetStream stream, Map<String, Object> info)
        {
        }

        @Override
        public void onIOError(INetStream stream, String message)
        {
        }

        @Override
        public void onAsyncError(INetStream stream, String message, Exception e)
        {
        }
    }
}
