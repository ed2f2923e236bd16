package cn.ixvaren.livestream.remote;

/**
 * Base of the remote call callbacks: hears a call that got no result.
 */
public interface RtmpRemoteCallCallback {

    /**
     * @param code the status code of the failed connect or call, e.g. NetConnection.Call.Failed
     */
    void onRemoteCallFailed(String code, String description);
}
