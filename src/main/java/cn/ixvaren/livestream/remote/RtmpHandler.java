/*
 * Ties one connector, publisher and recorder together through a shared RtmpConfig. connect() wraps
 * the caller's listener in a proxy that records each status. When the connection reports started,
 * it publishes on that connection. When publishing starts, the status becomes Ready and recording
 * may start. disconnect() sets the closing flag, stops publishing and releases the connector
 * thread. setConfig must come before connect().
 */
package cn.ixvaren.livestream.remote;

import cn.ixvaren.livestream.rtmp.UltraNetStream;

public class RtmpHandler {

    protected String tag = this.getClass().getSimpleName();

    private RtmpConfig mConfig;

    private RtmpListener mListener;

    /**
     * Init has code 0, so it counts as stopped and the first connect() goes ahead.
     */
    private RtmpStatus mStatus = RtmpStatus.Init;

    private RtmpConnector mConnector;

    private RtmpPublisher mPublisher;

    private RtmpRecorder mRecorder;

    public RtmpHandler() {
        mConnector = new RtmpConnector();
        mPublisher = new RtmpPublisher();
        mRecorder = new RtmpRecorder();
    }

    public RtmpHandler setConfig(RtmpConfig config) {
        mConfig = config;
        mConnector.setConfig(config);
        mPublisher.setConfig(config);
        mRecorder.setConfig(config);
        return this;
    }

    public void setListener(RtmpListener listener) {

        this.mListener = listener;
    }

    public void connect() {
        // Only one session at a time: any starting or Ready status makes this call do nothing.
        if (!mStatus.isStopped()) {
            return;
        }
        mConnector.setListener(new RtmpListenerProxy(mListener) {

            @Override
            public void onStarting(RtmpStatus status, int times) {
                mStatus = status;
                super.onStarting(status, times);
            }

            @Override
            public void onStarted() {
                // The connection's onStarted is not forwarded; the caller's onStarted comes only
                // once publishing has started.
                if (!mConfig.isClosing() && !mStatus.isStopped()) {
                    startPublish();
                }
            }

            @Override
            public void onStopped(RtmpStatus status, String code, String desc) {
                mStatus = status;
                super.onStopped(status, code, desc);
            }
        });
        mConnector.connect();
    }

    public void disconnect() {
        if (mConfig == null) {
            return;
        }
        mConfig.setClosing(true);
        doDisconnect();
    }

    private void doDisconnect() {
        // mStatus becomes a stopped value only through the connector's onStopped, so a session
        // still running is always torn down.
        if (mStatus.isStopped()) {
            return;
        }
        if (mPublisher != null) {
            mPublisher.stopPublish();
        }
        if (mConnector != null) {
            mConnector.disconnectInternal();
        }
    }

    private void startPublish() {
        mPublisher.setListener(new RtmpListener() {

            @Override
            public void onStarting(RtmpStatus status, int times) {
                mStatus = status;
                mListener.onStarting(mStatus, times);
            }

            @Override
            public void onStarted() {
                mStatus = RtmpStatus.Ready;
                // Recording starts only when the mode is not Live and a record name is set, the
                // same case in which the publisher publishes Live.
                if (mConfig.getStreamMode() != RtmpConfig.StreamMode.Live && mConfig.getRecordName() != null) {
                    startRecord();
                }
                mListener.onStarted();
            }

            @Override
            public void onStopped(RtmpStatus status, String code, String desc) {
                // PublishFailed tears down the whole session; PublishClosed is not passed on to
                // the caller.
                if (status == RtmpStatus.PublishFailed) {
                    doDisconnect();
                }
            }
        });
        // The publisher is bound to the connection current at this moment.
        mPublisher.init(mConnector.getNetConnection());
        mPublisher.startPublish();
    }

    private void startRecord() {
        mRecorder.init(mConnector.getNetConnection());
        mRecorder.startRecord();
    }

    public RtmpConfig getConfig() {
        return mConfig;
    }

    public RtmpStatus getStatus() {
        return mStatus;
    }

    public UltraNetStream getNetStream() {
        return mPublisher.getNetStream();
    }
}
