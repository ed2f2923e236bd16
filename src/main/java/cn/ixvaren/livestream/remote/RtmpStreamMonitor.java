/*
 * Sends remote calls to the server's streamMonitor service through the inherited call, one public
 * method per remote method. Most calls pass the configured publish name. startRecord also passes
 * the record name and mode value, and listStreams passes nothing. Each result arrives in a
 * RemoteCallResponder that casts the raw object to the callback's type: a list of maps, a map, a
 * Boolean or a String. The same callback is also handed to call as its RtmpRemoteCallCallback.
 * Only closeStream, startRecord and stopRecord check the callback for null before giving it a
 * result.
 */
package cn.ixvaren.livestream.remote;

import android.util.Log;

import cn.ixvaren.livestream.LiveStreamConfig;

import java.util.List;
import java.util.Map;

/**
 * 流媒体直播功能(流监控)
 */
public class RtmpStreamMonitor extends RtmpRemoteCall {

    /**
     * Fixes the service name, so each method supplies only the remote method name; the varargs
     * become the remote call's arguments in order.
     */
    private void call(String method, RemoteCallResponder responder, RtmpRemoteCallCallback callback, Object... args) {
        call("streamMonitor", method, responder, callback, args);
    }

    public void listStreams(final RtmpStreamListCallback callback) {
        if (LiveStreamConfig.RTMP_REMOTE_DEBUG_ON) Log.i(tag, "Calling listStreams");
        call("listStreams", new RemoteCallResponder() {
            @Override
            protected void onRemoteResult(Object object) {
                // The cast checks only that the result is a List; the element types are not
                // checked until the maps are used.
                callback.onStreamListResult((List<Map<String, Object>>) object);
            }
        }, callback);
    }

    public void getStream(final RtmpStreamGetCallback callback) {
        if (LiveStreamConfig.RTMP_REMOTE_DEBUG_ON) Log.i(tag, "Calling getStream, publishName = " + mConfig.getPublishName());
        call("getStream", new RemoteCallResponder() {
            @Override
            protected void onRemoteResult(Object object) {
                callback.onStreamGetResult((Map<String, Object>) object);
            }
        }, callback, mConfig.getPublishName());
    }

    public void checkStreamAvailable(final RtmpStreamCheckAvailableCallback callback) {
        if (LiveStreamConfig.RTMP_REMOTE_DEBUG_ON) Log.i(tag, "Calling startRecord, publishName = " + mConfig.getPublishName());
        call("checkStreamAvailable", new RemoteCallResponder() {
            @Override
            protected void onRemoteResult(Object object) {
                // The Boolean is unboxed to the callback's boolean, so a null result throws
                // NullPointerException.
                callback.onStreamCheckAvailableResult((Boolean) object);
            }
        }, callback, mConfig.getPublishName());
    }

    public void closeStream(final RtmpStreamCloseCallback callback) {
        if (LiveStreamConfig.RTMP_REMOTE_DEBUG_ON) Log.i(tag, "Calling closeStream, publishName = " + mConfig.getPublishName());
        call("closeStream", new RemoteCallResponder() {
            @Override
            protected void onRemoteResult(Object object) {
                if (callback != null) {
                    callback.onStreamCloseResult((Boolean) object);
                }
            }
        }, callback, mConfig.getPublishName());
    }

    public void startRecord(final RtmpStreamStartRecordCallback callback) {
        if (LiveStreamConfig.RTMP_REMOTE_DEBUG_ON) Log.i(tag, "Calling startRecord, recordName = " + mConfig.getRecordName());
        call("startRecord", new RemoteCallResponder() {
            @Override
            protected void onRemoteResult(Object object) {
                if (callback != null) {
                    callback.onStreamRecordStart((String) object);
                }
            }
        }, callback, mConfig.getPublishName(), mConfig.getRecordName(), mConfig.getStreamMode().mode);
    }

    public void stopRecord(final RtmpStreamStopRecordCallback callback) {
        if (LiveStreamConfig.RTMP_REMOTE_DEBUG_ON) Log.i(tag, "Calling stopRecord, recordName = " + mConfig.getRecordName());
        call("stopRecord", new RemoteCallResponder() {
            @Override
            protected void onRemoteResult(Object object) {
                if (callback != null) {
                    callback.onStreamRecordStop((String) object);
                }
            }
        }, callback, mConfig.getPublishName());
    }

    /**
     * Each callback interface adds a single result method to RtmpRemoteCallCallback.
     */
    public interface RtmpStreamListCallback extends RtmpRemoteCallCallback {
        void onStreamListResult(List<Map<String, Object>> streams);
    }

    public interface RtmpStreamGetCallback extends RtmpRemoteCallCallback {
        void onStreamGetResult(Map<String, Object> map);
    }

    public interface RtmpStreamCheckAvailableCallback extends RtmpRemoteCallCallback {
        void onStreamCheckAvailableResult(boolean result);
    }

    public interface RtmpStreamCloseCallback extends RtmpRemoteCallCallback {
        void onStreamCloseResult(boolean result);
    }

    public interface RtmpStreamStartRecordCallback extends RtmpRemoteCallCallback {
        void onStreamRecordStart(String publishName);
    }

    public interface RtmpStreamStopRecordCallback extends RtmpRemoteCallCallback {
        void onStreamRecordStop(String publishName);
    }
}
