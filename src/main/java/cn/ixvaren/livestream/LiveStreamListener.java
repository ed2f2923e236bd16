package cn.ixvaren.livestream;

import cn.ixvaren.livestream.remote.RtmpStatus;

/**
 * Hears the state of a live stream: each connect or publish attempt, the start of streaming
 * (Ready) and its stop with the status that ended it.
 */
public interface LiveStreamListener {

	void onLiveStreamConnecting(RtmpStatus status, int attempt);

	void onLiveStreamStart();

	void onLiveStreamStop(RtmpStatus status);
}
