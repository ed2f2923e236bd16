/*
 * Runs one RTMP connection session: connect() clears the closing flag and starts a thread that
 * opens an UltraNetConnection, then waits on mConnectHoldObj until the wake-up counter changes,
 * and then closes the connection. Status events from the connection drive what follows. They
 * report progress to the listener, retry failed attempts up to the configured maximum with an
 * optional delay, and end the session on Closed. disconnect() sets the closing flag and bumps the
 * counter, which releases the waiting thread. setConfig and setListener must be called before
 * connect(), because connect() and the status handler use both without null checks.
 */
package cn.ixvaren.livestream.remote;

import android.util.Log;

import cn.ixvaren.livestream.LiveStreamConfig;
import cn.ixvaren.livestream.rtmp.UltraNetConnection;

import com.quanoria.uv.client.INetConnection;

import java.util.Map;

public class RtmpConnector {

    protected String tag = this.getClass().getSimpleName();

    /**
     * True only between a Connect.Success status and the next status or close of the connection.
     */
    private boolean mConnected;

    /**
     * Counts attempts in the current session: connect() resets it to 0, each establishConnection
     * adds one, and a failure compares it with getMaxConnectTimes. With a maximum of 3, the third
     * failure sees 3 >= 3 and gives up with Disconnected_Failed.
     */
    private int mTryTimes;

    /**
     * Monitor that the connect thread waits on and that disconnectInternal notifies through,
     * guarding mWakeUps changes.
     */
    private Object mConnectHoldObj = new Object();

    /** Counts the wake-ups of connect threads, so one given before a thread waits is not lost. */
    private volatile int mWakeUps;

    private RtmpConfig mConfig;

    private RtmpListener mListener;

    private UltraNetConnection mNetConnection;

    /**
     * Built once and added to every new UltraNetConnection; clearConnection removes it again.
     */
    private INetConnection.ListenerAdapter mConnectionListener;

    public RtmpConnector() {
        init();
    }

    private void init() {
        mConnectionListener = new INetConnection.ListenerAdapter() {

            @Override
            public void onNetStatus(INetConnection connection, Map<String, Object> info) {
                if (LiveStreamConfig.RTMP_REMOTE_DEBUG_ON) Log.v(tag, "Connector#onNetStatus: " + info);
                // String.valueOf turns a missing code into the text "null", which matches no
                // branch below except the one that clears mConnected.
                String code = String.valueOf(info.get("code"));
                String desc = String.valueOf(info.get("description"));
                if ("NetConnection.Connect.Success".equals(code)) {

                    // A success that arrives after disconnect was requested is not reported as
                    // onStarted: the connection is closed, which reports Connect.Closed.
                    if (mConfig.isClosing()) {
                        closeConnection();
                        return;
                    }
                    mConnected = true;
                    mListener.onStarted();
                } else {

                    mConnected = false;
                    // The branch order matters: closing is checked before virtual mode, virtual
                    // mode before the retry limit, and the limit before any retry.
                    if ("NetConnection.Connect.Failed".equals(code) || "NetConnection.Connect.InvalidApp".equals(code)) {

                        if (mConfig.isClosing()) {
                            resetConnect();
                        } else if (mConfig.isUseVirtualConnection()) {
                            // In virtual mode establishConnection has already reported onStarted,
                            // so a failure is neither retried nor reported.
                            return;
                        } else if (mTryTimes >= mConfig.getMaxConnectTimes()) {
                            resetConnect();
                            mListener.onStopped(RtmpStatus.Disconnected_Failed, code, desc);
                        } else if (mConfig.getReconnectDelay() > 0) {
                            mListener.onStarting(RtmpStatus.Connecting_Waiting, 0);
                            try {
                                // This sleep blocks whichever thread delivers the status event for
                                // the whole reconnect delay. A disconnect made meanwhile ends the
                                // attempts.
                                Thread.sleep(mConfig.getReconnectDelay());
                                if (mConfig.isClosing()) {
                                    resetConnect();
                                    mListener.onStopped(RtmpStatus.Disconnected_Closed, code, desc);
                                } else {
                                    establishConnection();
                                }
                            } catch (InterruptedException e) {
                                resetConnect();
                                mListener.onStopped(RtmpStatus.Disconnected_Interrupted, code, desc + ": Sleeping interrupted for reconnecting");
                            }
                        } else {
                            establishConnection();
                        }
                    } else if ("NetConnection.Connect.Closed".equals(code)) {

                        // Drops the connection and wakes the connect thread, which then finds
                        // nothing left to close.
                        resetConnect();
                        if (mConfig.isClosing()) {
                            mListener.onStopped(RtmpStatus.Disconnected_Closed, code, desc);
                        } else {
                            mListener.onStopped(RtmpStatus.Disconnected_Interrupted, code, desc);
                        }
                    }
                }
            }

            @Override
            public void onIOError(INetConnection connection, String message) {
                super.onIOError(connection, message);
                if (LiveStreamConfig.RTMP_REMOTE_DEBUG_ON) Log.v(tag, "Connector#onIOError: " + message);
            }

            @Override
            public void onAsyncError(INetConnection connection, String message, Exception e) {
                super.onAsyncError(connection, message, e);
                if (LiveStreamConfig.RTMP_REMOTE_DEBUG_ON) Log.v(tag, "Connector#onAsyncError: " + message);
            }
        };
    }

    public void connect() {
        // resetConnect below also increments mWakeUps, which releases the thread of any earlier
        // session that is still waiting.
        mTryTimes = 0;
        resetConnect();
        // The closing flag is cleared before the thread starts, so a disconnect() called right
        // after connect() is kept and the thread does not connect.
        mConfig.setClosing(false);
        // Taken after resetConnect's increment, so only wake-ups that come later end this session.
        final int wakeUps = mWakeUps;

        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mConfig.isClosing()) {
                    return;
                }
                establishConnection();
                synchronized (mConnectHoldObj) {
                    try {
                        // Any wake-up from disconnect, a Closed status or a give-up reset since
                        // connect() ends this session, even one given before this wait. An
                        // interrupt ends it too, and either way the connection is closed below.
                        while (wakeUps == mWakeUps)
                            mConnectHoldObj.wait();
                    } catch (InterruptedException e) {
                    }
                }
                // Closes whatever connection is current when the wait ends; after a resetConnect
                // that is null and nothing happens.
                closeConnection();
            }
        }.start();
    }

    public void disconnect() {
        mConfig.setClosing(true);
        disconnectInternal();
    }

    /**
     * Releases the connect thread without setting the closing flag. The increment is made under
     * the lock, so a thread cannot check the counter and then miss the notify.
     */
    public void disconnectInternal() {
        synchronized (mConnectHoldObj) {
            mWakeUps++;
            mConnectHoldObj.notifyAll();
        }
    }

    /**
     * The listener is removed before the connection is closed and dropped, then the connect thread
     * is woken.
     */
    private void resetConnect() {
        clearConnection();
        disconnectInternal();
    }

    /**
     * Any previous connection is closed first. In virtual mode onStarted is reported right after
     * connect() without waiting for Connect.Success.
     */
    private void establishConnection() {
        closeConnection();
        mNetConnection = new UltraNetConnection();
        mNetConnection.client(this);
        mNetConnection.addEventListener(mConnectionListener);
        mTryTimes++;
        if (LiveStreamConfig.RTMP_REMOTE_DEBUG_ON) Log.i(tag, "Connecting to server, url = " + mConfig.getRtmpUrl() + ", times = " + mTryTimes);
        mListener.onStarting(RtmpStatus.Connecting, mTryTimes);
        mNetConnection.connect(mConfig.getRtmpUrl());
        if (mConfig.isUseVirtualConnection()) {
            mListener.onStarted();
        }
    }

    private void clearConnection() {
        if (mNetConnection != null) {
            mNetConnection.removeEventListener(mConnectionListener);
            closeConnection();
            mNetConnection = null;
        }
    }

    private void closeConnection() {
        // A pending connection is closed too, so its socket does not stay open.
        if (mNetConnection != null) {
            mNetConnection.close();
            // mNetConnection is kept, so a later clearConnection can still remove its listener.
            mConnected = false;
        }
    }

    public void setConfig(RtmpConfig config) {
        this.mConfig = config;
    }

    public void setListener(RtmpListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns null before the first attempt and after any resetConnect.
     */
    public UltraNetConnection getNetConnection() {
        return mNetConnection;
    }
}
