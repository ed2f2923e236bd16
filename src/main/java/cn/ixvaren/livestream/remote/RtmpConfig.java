package cn.ixvaren.livestream.remote;

/**
 * Where and how to publish: the server URL (rtmp://host[:port]/app), the stream's publish name
 * and mode, an optional record name, and how connecting is retried.
 */
public class RtmpConfig {

    /**
     * The publish types of RTMP: mode is the string sent to the server.
     */
    public enum StreamMode {
        Live("live"), Record("record"), Append("append");
        public final String mode;

        StreamMode(String mode) {
            this.mode = mode;
        }
    }

    private String mRtmpUrl;
    private String mPublishName;
    private String mRecordName;
    private StreamMode mStreamMode = StreamMode.Live;
    private int mMaxConnectTimes = 1;
    private long mReconnectDelay;
    private boolean mAutoReconnect;
    private boolean mUseVirtualConnection;
    private volatile boolean mClosing;

    public String getRtmpUrl() {
        return mRtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        mRtmpUrl = rtmpUrl;
    }

    public String getPublishName() {
        return mPublishName;
    }

    public void setPublishName(String publishName) {
        mPublishName = publishName;
    }

    public String getRecordName() {
        return mRecordName;
    }

    public void setRecordName(String recordName) {
        mRecordName = recordName;
    }

    public StreamMode getStreamMode() {
        return mStreamMode;
    }

    public void setStreamMode(StreamMode streamMode) {
        mStreamMode = streamMode;
    }

    public int getMaxConnectTimes() {
        return mMaxConnectTimes;
    }

    public void setMaxConnectTimes(int maxConnectTimes) {
        mMaxConnectTimes = maxConnectTimes;
    }

    public long getReconnectDelay() {
        return mReconnectDelay;
    }

    public void setReconnectDelay(long reconnectDelay) {
        mReconnectDelay = reconnectDelay;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        mAutoReconnect = autoReconnect;
    }

    /**
     * A virtual connection reports connected and publishing at once, and drops every frame.
     */
    public boolean isUseVirtualConnection() {
        return mUseVirtualConnection;
    }

    public void setUseVirtualConnection(boolean useVirtualConnection) {
        mUseVirtualConnection = useVirtualConnection;
    }

    /**
     * True from a requested disconnect until the next connect.
     */
    public boolean isClosing() {
        return mClosing;
    }

    public void setClosing(boolean closing) {
        mClosing = closing;
    }
}
