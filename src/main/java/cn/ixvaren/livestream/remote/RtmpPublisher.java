/*
 * Publishes one stream on a given connection. Call init(connection), then startPublish(), which
 * replaces any old UltraNetStream, registers StreamListener and publishes the configured name and
 * mode. Publish.Start, Unpublish.Success and Publish.BadName map to onStarted, PublishClosed and
 * PublishFailed. stopPublish sets mStopping, which makes a later doStartPublish return early.
 * setConfig and setListener must come first.
 */
package cn.ixvaren.livestream.remote;

import android.util.Log;

import cn.ixvaren.livestream.LiveStreamConfig;
import cn.ixvaren.livestream.rtmp.UltraNetConnection;
import cn.ixvaren.livestream.rtmp.UltraNetStream;

import com.quanoria.uv.client.INetStream;

import java.util.Map;

public class RtmpPublisher {

    protected String tag = this.getClass().getSimpleName();

    private boolean mStopping;

    /**
     * Reset to 0 for each startPublish and reported as the times value of the Publishing status.
     */
    private int mBadNameRetryTimes;

    private RtmpConfig mConfig;

    private RtmpListener mListener;

    private UltraNetConnection mConnection;

    private UltraNetStream mNetStream;

    private StreamListener mListenerAdapter;

    public RtmpPublisher() {
        init();
    }

    private void init() {
        mListenerAdapter = new StreamListener();
    }

    public void init(UltraNetConnection connection) {
        mConnection = connection;
    }

    public void startPublish() {
        // stopPublish removes and closes the previous stream but also sets mStopping, so the flag
        // is cleared right after it.
        stopPublish();
        mStopping = false;
        mBadNameRetryTimes = 0;
        mNetStream = new UltraNetStream(mConnection);
        mNetStream.addEventListener(mListenerAdapter);
        doStartPublish();
    }

    public void stopPublish() {
        mStopping = true;
        if (mNetStream != null) {
            mNetStream.removeEventListener(mListenerAdapter);
            mNetStream.close();
            mNetStream = null;
        }
    }

    private void doStartPublish() {
        if (mStopping) {
            return;
        }
        if (LiveStreamConfig.RTMP_REMOTE_DEBUG_ON) Log.i(tag, "Publishing to server, name = " + mConfig.getPublishName());

        // With a record name the recording is started separately, so the stream itself is published live
        RtmpConfig.StreamMode streamMode = mConfig.getStreamMode();
        // For example, Record mode with a record name set publishes Live, while Record mode with
        // no record name publishes Record.
        if (streamMode != RtmpConfig.StreamMode.Live && mConfig.getRecordName() != null) {
            streamMode = RtmpConfig.StreamMode.Live;
        } else {
            streamMode = mConfig.getStreamMode();
        }

        mNetStream.publish(mConfig.getPublishName(), streamMode.mode);
        mListener.onStarting(RtmpStatus.Publishing, mBadNameRetryTimes);
        // In virtual mode onStarted is reported at once, without waiting for Publish.Start.
        if (mConfig.isUseVirtualConnection()) {
            mListener.onStarted();
        }
    }

    public void setConfig(RtmpConfig config) {
        this.mConfig = config;
    }

    public void setListener(RtmpListener listener) {
        this.mListener = listener;
    }

    public UltraNetStream getNetStream() {
        return mNetStream;
    }

    class StreamListener extends INetStream.ListenerAdapter {

        @Override
        public void onNetStatus(INetStream stream, Map<String, Object> info) {
            if (LiveStreamConfig.RTMP_REMOTE_DEBUG_ON) Log.v(tag, "Publisher#NetStream#onNetStatus: " + info);
            final String code = info.get("code").toString();
            final String desc = String.valueOf(info.get("description"));
            if ("NetStream.Publish.Start".equals(code)) {
                mListener.onStarted();
            } else if ("NetStream.Unpublish.Success".equals(code)) {
                // Closed after stop
                mListener.onStopped(RtmpStatus.PublishClosed, code, desc);
            } else if ("NetStream.Publish.BadName".equals(code)) {
                // The handler answers PublishFailed by disconnecting the whole session.
                mListener.onStopped(RtmpStatus.PublishFailed, code, desc);

            }
        }

        @Override
        public void onIOError(INetStream stream, String message) {
            super.onIOError(stream, message);
            Log.e(tag, "Publisher#NetStream#onIOError: " + message);
        }

        @Override
        public void onAsyncError(INetStream stream, String message, Exception e) {
            super.onAsyncError(stream, message, e);
            Log.e(tag, "Publisher#NetStream#onAsyncError: " + message, e);
        }
    }
}
