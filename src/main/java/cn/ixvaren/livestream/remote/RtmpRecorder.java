package cn.ixvaren.livestream.remote;

/**
 * Asks the server to record the published stream under the config's record name.
 */
public class RtmpRecorder extends RtmpStreamMonitor {

    public void startRecord() {
        startRecord(null);
    }
}
