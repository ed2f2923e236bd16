/*
 * Runs server-side methods, named "service.method", over RTMP. With a connection from init, the
 * call is sent on it at once. Otherwise each call makes a new UltraNetConnection, sends the call
 * once the connect succeeds and closes that connection when an answer or error status comes back.
 * Results go to the RemoteCallResponder. Failed connects and failed calls go through failed, which
 * logs them and tells the optional callback.
 */
package cn.ixvaren.livestream.remote;

import android.util.Log;

import cn.ixvaren.livestream.rtmp.UltraNetConnection;

import com.quanoria.uv.client.INetConnection;
import com.quanoria.uv.client.Responder;

import java.util.Map;

/**
 * Calls methods of a server-side service. The calls go over the connection given to init; without
 * one, each call opens its own connection to the config's URL and closes it after the answer.
 */
public class RtmpRemoteCall {

    protected String tag = this.getClass().getSimpleName();

    protected RtmpConfig mConfig;

    private UltraNetConnection mConnection;

    public void setConfig(RtmpConfig config) {
        this.mConfig = config;
    }

    public void init(UltraNetConnection connection) {
        mConnection = connection;
    }

    /**
     * Without a connection from init, setConfig must come first, because the URL is read from
     * mConfig. The args go to the server in the order given.
     */
    protected void call(String service, String method, final RemoteCallResponder responder, final RtmpRemoteCallCallback callback, final Object... args) {
        final String command = service + "." + method;
        if (mConnection != null) {
            // own is null here, so an answer never closes the shared connection.
            mConnection.call(command, responder(null, responder, callback), args);
            return;
        }
        final UltraNetConnection connection = new UltraNetConnection();
        connection.addEventListener(new INetConnection.ListenerAdapter() {
            @Override
            public void onNetStatus(INetConnection conn, Map<String, Object> info) {
                Object code = info.get("code");
                if ("NetConnection.Connect.Success".equals(code)) {
                    connection.call(command, responder(connection, responder, callback), args);
                } else if (!"NetConnection.Connect.Closed".equals(code)) {
                    failed(callback, info);
                }
            }
        });
        connection.connect(mConfig.getRtmpUrl());
    }

    private Responder responder(final UltraNetConnection own, final RemoteCallResponder responder, final RtmpRemoteCallCallback callback) {
        return new Responder() {
            @Override
            public void onResult(Object result) {
                // Only a connection made for this one call is closed, and that happens before the
                // result is handed on.
                if (own != null) own.close();
                responder.onRemoteResult(result);
            }

            @Override
            public void onStatus(Map<String, Object> info) {
                if (own != null) own.close();
                failed(callback, info);
            }
        };
    }

    private void failed(RtmpRemoteCallCallback callback, Map<String, Object> info) {
        Log.w(tag, "Remote call failed: " + info);
        if (callback != null) {
            // A missing code or description is passed on as the string "null", because
            // String.valueOf turns null into that.
            callback.onRemoteCallFailed(String.valueOf(info.get("code")), String.valueOf(info.get("description")));
        }
    }
}
