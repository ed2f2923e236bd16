/*
 * Records mono 16-bit PCM from the microphone on a background thread and hands each chunk that is
 * read to the frame listener. Encoded frames come back through publishFrame and are passed on as
 * timed audio data. setSampleRate and setFrameCaptureListener need to be called before
 * startCapture, which builds a new AudioRecord on each call. stopCapture only clears a flag; the
 * thread then stops and releases its recorder after its current read returns.
 */
package cn.ixvaren.livestream.capture.impl;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.ixvaren.livestream.capture.FramePackager;
import cn.ixvaren.livestream.capture.IAudioCapturer;
import cn.ixvaren.livestream.capture.IAudioFrameCaptureListener;

import com.quanoria.uv.client.microphone.AbstractMicrophone;

/**
 * 音频采集
 * 基于 AudioRecord 
 * 
 * 
 */
public class AudioCapturer extends AbstractMicrophone implements IAudioCapturer{

	public static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	public static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	public static int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
	
	
    private volatile boolean mIsRecording = false;
    private volatile AudioRecord mAudioRecord;	//系统内置音频捕获引擎
	/**
	 * Set by startCapture from AudioRecord.getMinBufferSize and also used as the size of each
	 * read.
	 */
	private int mMinBufSize;	//音频缓冲区大小
	private int mSampleRate;	//音频采样频率
	
	private IAudioFrameCaptureListener mFrameCaptureListener;

	private FramePackager mPackager = new FramePackager();

	public AudioCapturer() {

	}

	public AudioCapturer setSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
		return this;
	}

	public void setFrameCaptureListener(IAudioFrameCaptureListener listener) {
		mFrameCaptureListener = listener;
	}

	@Override
	public void startCapture() {
		//步骤： 
		//1、初始化 AudioRecord
		//2、start
		//3、启动音频捕获线程
		mMinBufSize = AudioRecord.getMinBufferSize(mSampleRate, CHANNEL_CONFIG, AUDIO_FORMAT);
		mAudioRecord = new AudioRecord(AUDIO_SOURCE, mSampleRate, CHANNEL_CONFIG, AUDIO_FORMAT, mMinBufSize);
		mAudioRecord.startRecording();
		// Set before the thread starts, so a stopCapture made right after this call is kept. The
		// thread works on its own recorder and also ends when a new capture has replaced it.
		mIsRecording = true;
		final AudioRecord audioRecord = mAudioRecord;
		
		new Thread() {
			public void run() {
				super.run();
				byte[] buffer = new byte[mMinBufSize];
				// A later startCapture replaces mAudioRecord, so this comparison ends an older
				// thread even while the flag is true again.
				while(mIsRecording && audioRecord == mAudioRecord) {
					int r = audioRecord.read(buffer, 0, buffer.length);
					if(r>0) {
						// Copies only the r bytes read, so the listener gets its own array that
						// the next read does not overwrite.
						byte[] data = new byte[r];
						System.arraycopy(buffer, 0, data, 0, r);
						mFrameCaptureListener.onFrameCaptured(data);
					}	
				}
				
				audioRecord.stop();
				audioRecord.release();
			};
		}.start();
		
	}

	@Override
	public void stopCapture() {
		//停止音频捕获线程
		mIsRecording = false;
	}

	@Override
	public void publishFrame(byte[] data, boolean keyFrame) {
		fireOnAudioData(mPackager.packageRtmpFrame(data, keyFrame));
	}
	
	/**
	 * Returns the first rate, in ascending order, for which getMinBufferSize is positive (negative
	 * results are error codes), or 0 if none is accepted.
	 */
	public static int getMinSupportedSampleRates() {
		int[] SAMPLE_RATES = new int[] { 4000, 8000, 11025, 16000, 22050, 44100 };
		for(int r: SAMPLE_RATES) {
			int minBufSize = AudioRecord.getMinBufferSize(r, CHANNEL_CONFIG, AUDIO_FORMAT);
			if(minBufSize>0) {
				return r;
			}
		}
		
		return 0;
	}

}
