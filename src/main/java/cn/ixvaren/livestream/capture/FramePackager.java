/*
 * Wraps frame bytes in a MediaDataByteArray stamped with the milliseconds since the previous
 * non-key frame; key frames get 0 and leave the stored time unchanged.
 */
package cn.ixvaren.livestream.capture;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.support.MediaDataByteArray;

/**
 * 帧数据打包器
 * 
 */
public class FramePackager {

	public static final FramePackager instance = new FramePackager();

	
	private long mLastPublishTime;
	
	private int computePublishRange(){
		int result=0;
		long currentTime = System.currentTimeMillis();
		if (mLastPublishTime != 0) {
			// Example: non-key calls at 1000 and 1040 ms give 40, while the first call gives 0
			// because no earlier time is stored yet.
			result = (int) (currentTime - mLastPublishTime);
		}
		mLastPublishTime = currentTime;
		return result;
	}
	
	public MediaDataByteArray packageRtmpFrame(byte[] data, boolean keyFrame) {
		if (keyFrame) {
			return new MediaDataByteArray(0, new ByteArray(data)); 
 		} else {
 			return new MediaDataByteArray(computePublishRange(), new ByteArray(data));
		}
	}
}
