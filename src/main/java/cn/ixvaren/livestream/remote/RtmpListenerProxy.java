/*
 * Passes each RtmpListener callback on to a wrapped listener and does nothing when that listener
 * is null; subclasses override a callback and call super to keep forwarding.
 */
package cn.ixvaren.livestream.remote;

public class RtmpListenerProxy implements RtmpListener {

    private RtmpListener mListener;

    public RtmpListenerProxy(RtmpListener listener) {
        this.mListener = listener;
    }

    public void onStarting(RtmpStatus status, int times) {
        if (mListener != null) {
            mListener.onStarting(status, times);
        }
    }

    public void onStarted() {
        if (mListener != null) {
            mListener.onStarted();
        }
    }

    public void onStopped(RtmpStatus status, String code, String desc) {
        if (mListener != null) {
            mListener.onStopped(status, code, desc);
        }
    }
}
