package cn.ixvaren.livestream.remote;

public interface RtmpListener {

    /**
     * @param times the attempt count of this step
     */
    void onStarting(RtmpStatus status, int times);

    void onStarted();

    void onStopped(RtmpStatus status, String code, String desc);
}
