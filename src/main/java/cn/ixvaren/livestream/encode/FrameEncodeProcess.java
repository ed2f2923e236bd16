/*
 * Encodes queued audio and video frames on a worker thread and passes each non-null result to one
 * callback. Producers call submit, which adds a frame to a concurrent queue and wakes the worker
 * through mLockObj. The worker opens the encoders, drains the queue, and waits on the same lock
 * when the queue is empty. startProcess turns receiving on and starts the worker if it is not
 * running; stopProcess turns receiving off and ends the loop. Encoders that report results
 * themselves get this object as their callback, so their output reaches the same onFrameEncoded
 * path.
 */
package cn.ixvaren.livestream.encode;

import android.util.Log;

import cn.ixvaren.livestream.LiveStreamConfig;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FrameEncodeProcess extends Thread implements FrameEncodeCallback {
    protected String tag = getClass().getSimpleName();
    private static final int MAX_QUEUE_SIZE = 500;
    private IVideoFrameEncoder mVideoEncoder;
    private IAudioFrameEncoder mAudioEncoder;

    private Queue<FrameData> mFrameQueue = new ConcurrentLinkedQueue<>();
    private FrameEncodeCallback mEncodeCallback;
    private Object mLockObj = new Object();
    private volatile boolean mStarted;
    /**
     * This starts true, so submit drops every frame until run has opened the encoders and entered
     * the loop, even after startProcess. A stopProcess made before that is kept.
     */
    private volatile boolean mDestroyed = true;
    /**
     * Starts true, so nothing is queued before startProcess; pauseReceive makes submit drop frames
     * without stopping the worker.
     */
    private boolean mPauseReceive = true;

    public void submit(byte[] frameData, FrameType frameType,int rotation) {
        if (mDestroyed || mPauseReceive)
            return;
        // Overflow: drop the oldest frame
        if (mFrameQueue.size() > MAX_QUEUE_SIZE) {
            // With a single producer and 501 frames queued, one frame is polled and the new one is
            // offered, so the size stays at 501.
            mFrameQueue.poll();
        }

        mFrameQueue.offer(new FrameData(frameData, frameType,rotation));

        if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON)
            Log.v(tag, "Queue size: " + mFrameQueue.size());

        // Wakes the worker if it is waiting for frames; notifyAll needs the lock's monitor, which
        // this block holds.
        synchronized (mLockObj) {
            mLockObj.notifyAll();
        }
    }

    public void startProcess() {
        resumeReceive();

        // A second call while the worker runs only resumes receiving. Once stopProcess has cleared
        // mStarted, a new worker thread is started on this same object.
        if (!mStarted) {
            mStarted = true;
            new Thread(this).start();
        }
    }

    public void stopProcess() {
        pauseReceive();
        // Set under the lock before notifying, so a woken worker sees it and leaves the loop
        // instead of waiting again, and a worker that has not entered the loop yet skips it.
        synchronized (mLockObj) {
            mDestroyed = true;
            mStarted = false;
            mLockObj.notifyAll();
        }
    }

    public void pauseReceive() {
        mPauseReceive = true;
    }

    public void resumeReceive() {
        mPauseReceive = false;
    }

    @Override
    public void run() {
        super.run();

        // Video opens before audio and closes after it. The nested finally blocks close each
        // encoder whose open returned, even when a later open or the loop throws.
        if(mVideoEncoder != null)
            mVideoEncoder.open();
        try {
            if(mAudioEncoder != null)
                mAudioEncoder.open();
            try {
                synchronized (mLockObj) {
                    // Reads mStarted under the lock that stopProcess writes it under, so a stop
                    // made while the encoders were opening leaves mDestroyed true and processQueue
                    // returns at once.
                    mDestroyed = !mStarted;
                }
                processQueue();
                // Marks the process as ended, so submit drops frames while the encoders close.
                mDestroyed = true;
            } finally {
                if(mAudioEncoder != null)
                    mAudioEncoder.close();
            }
        } finally {
            if(mVideoEncoder != null)
                mVideoEncoder.close();
        }
    }

    private void processQueue() {
        FrameData frameData;
        byte[] rtmpBuff = null;
        while (!isInterrupted() && !mDestroyed) {
            // The inner loop drains every queued frame without checking mDestroyed, so frames
            // already queued at stop are still encoded before the worker exits.
            while ((frameData = mFrameQueue.poll()) != null) {
                if (frameData.getFrameType() == FrameType.Video) {
                    if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON)
                        Log.v(tag, "Encoding video frame, length = " + frameData.getFrame().length);
                    // A video frame needs a video encoder to be set, and an audio frame needs an
                    // audio encoder. Any other type yields null, which only produces a log line.
                    rtmpBuff = mVideoEncoder.encode(frameData.getFrame(),frameData.getRotation());
                } else if (frameData.getFrameType() == FrameType.Audio) {
                    if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON)
                        Log.v(tag, "Encoding audio frame, length = " + frameData.getFrame().length);
                    rtmpBuff = mAudioEncoder.encode(frameData.getFrame());
                } else {
                    rtmpBuff = null;
                }

                // isKeyFrame is always false on this path; encoders that call back directly pass
                // their own value.
                onFrameEncoded(rtmpBuff, false, frameData.getFrameType());

                if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON)
                    Log.v(tag, "Queue size: " + mFrameQueue.size());
            }
            // Exit thread
            if (isInterrupted() || mDestroyed)
                break;
            synchronized (mLockObj) {
                try {
                    // Waits with no timeout, so only submit or stopProcess wakes it; a stop made
                    // since the check above is seen here. Catching the interrupt clears the
                    // thread's interrupt status, so after that only mDestroyed ends the loop.
                    if (!mDestroyed)
                        mLockObj.wait();
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

    @Override
    public void onFrameEncoded(byte[] buffer, boolean isKeyFrame, FrameType frameType) {
        // Null results are dropped. A non-null result needs setEncodeCallback to have been called
        // first.
        if (buffer != null) {
            if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON)
                Log.v(tag, "Encode frame finished, type = " + frameType.name() + ", length = " + buffer.length);
            mEncodeCallback.onFrameEncoded(buffer, isKeyFrame, frameType);
        }
        else {
            if (LiveStreamConfig.LIVE_STREAM_DEBUG_ON)
                Log.v(tag, "Encode frame return null, type = " + frameType.name());
        }
    }


    /**
     * Set the encoders before startProcess, because run opens whatever is set when the worker
     * starts.
     */
    public void setVideoEncoder(IVideoFrameEncoder videoEncoder) {
        mVideoEncoder = videoEncoder;
        if(videoEncoder instanceof IFrameEncoderCallbackable)
            ((IFrameEncoderCallbackable)videoEncoder).setEncodeCallback(this);
    }

    public void setAudioEncoder(IAudioFrameEncoder audioEncoder) {
        mAudioEncoder = audioEncoder;
        if(audioEncoder instanceof IFrameEncoderCallbackable)
            ((IFrameEncoderCallbackable)audioEncoder).setEncodeCallback(this);
    }

    public void setEncodeCallback(FrameEncodeCallback frameEncodeCallback) {
        this.mEncodeCallback = frameEncodeCallback;
    }

    public IVideoFrameEncoder getVideoEncoder() {
        return mVideoEncoder;
    }

    public IAudioFrameEncoder getAudioEncoder() {
        return mAudioEncoder;
    }

    private static class FrameData {
        byte[] mFrame;
        FrameType mFrameType;
        private int mRotation;

        FrameData(byte[] frame, FrameType frameType,int rotation) {
            mFrame = frame;
            mFrameType = frameType;
            mRotation = rotation;
        }

        byte[] getFrame() {
            return mFrame;
        }

        FrameType getFrameType() {
            return mFrameType;
        }

        public int getRotation() {
            return mRotation;
        }
    }
}
