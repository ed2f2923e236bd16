// Stand-in for the RTMP client library's NetConnection (com.quanoria.uv.client): connects to
// rtmp://host[:port]/app over a socket, sends AMF0 commands and media messages, and reports to its
// listeners with the NetConnection.Connect.* codes.
package com.quanoria.uv.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NetConnection implements INetConnection
{
    private static final int DEFAULT_PORT = 1935;

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Responder> mResponders = new ConcurrentHashMap<>();
    final Map<Integer, NetStream> mStreams = new ConcurrentHashMap<>();
    private final AtomicInteger mTransactionId = new AtomicInteger(1);
    private final AtomicBoolean mClosed = new AtomicBoolean();
    private volatile boolean mConnected;
    private volatile Socket mSocket;
    private volatile RtmpIo mIo;
    private Object mClient;

    /** The object meant to answer calls made by the server; the replacement server makes none. */
    public void client(Object client)
    {
        mClient = client;
    }

    public void addEventListener(Listener listener)
    {
        mListeners.add(listener);
    }

    public void removeEventListener(Listener listener)
    {
        mListeners.remove(listener);
    }

    /**
     * Connects on a thread of its own, which then reads what the server sends until the connection
     * ends; listeners hear the outcome on that thread.
     */
    public void connect(final String url)
    {
        new Thread("NetConnection " + url)
        {
            @Override
            public void run()
            {
                session(url);
            }
        }.start();
    }

    private void session(String url)
    {
        try
        {
            URI uri = new URI(url);
            mSocket = new Socket();
            mSocket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? DEFAULT_PORT : uri.getPort()));
            RtmpIo io = new RtmpIo(mSocket.getInputStream(), mSocket.getOutputStream());
            io.handshake(false);
            mIo = io;
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("app", uri.getPath().isEmpty() ? "" : uri.getPath().substring(1));
            params.put("type", "nonprivate");
            params.put("flashVer", "FMLE/3.0");
            params.put("tcUrl", url);
            invoke(0, "connect", params, new Responder()
            {
                @Override
                public void onResult(Object info)
                {
                    mConnected = true;
                    fireStatus(asMap(info));
                }

                @Override
                public void onStatus(Map<String, Object> info)
                {
                    // rejected: report that alone, not the end of the socket too
                    mClosed.set(true);
                    closeSocket();
                    fireStatus(info);
                }
            });
            while (true)
            {
                dispatch(io.read());
            }
        }
        catch (Exception e)
        {
            if (mClosed.compareAndSet(false, true))
            {
                closeSocket();
                fireStatus(status(mConnected ? "NetConnection.Connect.Closed" : "NetConnection.Connect.Failed", String.valueOf(e.getMessage())));
            }
        }
    }

    private void dispatch(RtmpIo.Message message) throws IOException
    {
        // Non-command messages, user control pings among them, are dropped unanswered in this
        // stub, whereas the RTMP specification has a client answer a server's ping request with a
        // ping response.
        if (message.type != RtmpIo.TYPE_COMMAND)
        {
            return;
        }
        List<Object> values = RtmpIo.decode(message.body);
        String name = String.valueOf(values.get(0));
        Object info = values.size() > 3 ? values.get(3) : null;
        try
        {
            // Commands from the server other than _result, _error and a known stream's onStatus
            // are ignored, so the object given to client() is never called in this stub, unlike a
            // NetConnection that invokes the client's matching method.
            if ("_result".equals(name) || "_error".equals(name))
            {
                Responder responder = mResponders.remove(((Number) values.get(1)).intValue());
                if (responder != null && "_result".equals(name))
                {
                    responder.onResult(info);
                }
                else if (responder != null)
                {
                    responder.onStatus(asMap(info));
                }
            }
            else if ("onStatus".equals(name) && mStreams.containsKey(message.streamId))
            {
                mStreams.get(message.streamId).fireStatus(asMap(info));
            }
        }
        catch (RuntimeException e)
        {
            for (Listener listener : mListeners)
            {
                listener.onAsyncError(this, "Handling " + name + " failed", e);
            }
        }
    }

    /** Calls a server method; the responder, when given, hears its answer. */
    public void call(String command, Responder responder, Object... args)
    {
        invoke(0, command, null, responder, args);
    }

    void invoke(int streamId, String command, Object commandObject, Responder responder, Object... args)
    {
        int id = responder == null ? 0 : mTransactionId.getAndIncrement();
        if (responder != null)
        {
            mResponders.put(id, responder);
        }
        Object[] values = new Object[args.length + 3];
        values[0] = command;
        values[1] = id;
        values[2] = commandObject;
        System.arraycopy(args, 0, values, 3, args.length);
        send(RtmpIo.TYPE_COMMAND, streamId, 0, RtmpIo.encode(values));
    }

    /** Dropped when not connected or closed; a failed write is reported as an IO error. */
    void send(int type, int streamId, int timestamp, byte[] body)
    {
        RtmpIo io = mIo;
        if (io == null || mClosed.get())
        {
            return;
        }
        try
        {
            io.write(type, streamId, timestamp, body);
        }
        catch (IOException e)
        {
            for (Listener listener : mListeners)
            {
                listener.onIOError(this, String.valueOf(e.getMessage()));
            }
        }
    }

    /** Ends the connection; a connected one reports NetConnection.Connect.Closed before returning. */
    public void close()
    {
        if (mClosed.compareAndSet(false, true))
        {
            closeSocket();
            if (mConnected)
            {
                fireStatus(status("NetConnection.Connect.Closed", "Connection closed."));
            }
        }
    }

    private void closeSocket()
    {
        try
        {
            if (mSocket != null)
            {
                mSocket.close();
            }
        }
        catch (IOException ignore)
        {
        }
    }

    private void fireStatus(Map<String, Object> info)
    {
        for (Listener listener : mListeners)
        {
            listener.onNetStatus(this, info);
        }
    }

    static Map<String, Object> status(String code, String description)
    {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("level", code.endsWith("Success") || code.endsWith("Start") ? "status" : "error");
        info.put("code", code);
        info.put("description", description);
        return info;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object info)
    {
        return info instanceof Map ? (Map<String, Object>) info : new LinkedHashMap<String, Object>();
    }
}
