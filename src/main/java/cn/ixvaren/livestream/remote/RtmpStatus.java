/*
 * Session states ordered by code: below 10 means stopped, 10 to 19 means starting, and exactly 20
 * means started. So Init (0) counts as stopped, and PublishFailed (18) and PublishClosed (19)
 * count as starting.
 */
package cn.ixvaren.livestream.remote;

public enum RtmpStatus {
    Init(0),
    Connecting(10),
    Connecting_Waiting(11),
    Publishing(15),
    Publishing_Waiting(16),
    PublishFailed(18),
    PublishClosed(19),
    Ready(20),
    Disconnected_Closed(2),
    Disconnected_Failed(3),
    Disconnected_Timeout(4),
    Disconnected_Interrupted(5),;

    public final int code;

    RtmpStatus(int code) {
        this.code = code;
    }

    public boolean isStarting() {
        return (code >= 10) && (code < 20);
    }

    public boolean isStopped() {
        return code < 10;
    }

    public boolean isStarted() {
        return code == 20;
    }
}
