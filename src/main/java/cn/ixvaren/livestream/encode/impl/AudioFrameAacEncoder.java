/*
 * Encodes PCM audio into mono AAC-LC with the platform MediaCodec encoder and returns the frames
 * produced by one call as a single array. encode first feeds the whole input, blocking until input
 * buffers free up. It then collects whatever output is ready without waiting, so output for one
 * call's input may come back in a later call. Codec config data is kept in mSpecHeader and
 * reported through onSpecHeaderEncoded, not returned. Subclasses can take results through the
 * protected hooks; onAacFrameEncoded and onFrameEncoded cut the default handling short by
 * returning true.
 */
package cn.ixvaren.livestream.encode.impl;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import cn.ixvaren.livestream.LiveStreamConfig;
import cn.ixvaren.livestream.encode.IAudioFrameEncoder;
import cn.ixvaren.livestream.util.DumpUtil;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AudioFrameAacEncoder implements IAudioFrameEncoder {
    public static final String MIME_TYPE = "audio/mp4a-latm";

    protected String tag = getClass().getSimpleName();
    private int mSampleRate;
    private int mBitRate;
    private MediaCodec mMediaCodec;
    private byte[] mAacBuff;

    private byte[] mSpecHeader;

    private boolean mOpen;
    private boolean mPause;

    public AudioFrameAacEncoder() {
        try {
            // The codec is created here. open configures it (creating a new one after a close) and
            // close releases it.
            mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Read only by open, so a change takes effect after the next close and open.
     */
    public AudioFrameAacEncoder setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
        return this;
    }

    public AudioFrameAacEncoder setBitRate(int bitRate) {
        mBitRate = bitRate;
        return this;
    }

    public byte[] encode(byte[] rawData) {
        // While paused, the input is dropped rather than queued, and nothing is returned.
        if (mPause)
            return null;

        ByteBuffer inputBuffers[] = mMediaCodec.getInputBuffers();
        ByteBuffer outputBuffers[] = mMediaCodec.getOutputBuffers();

        int offset = 0;
        while (offset < rawData.length) {
            // A timeout of -1 blocks until the codec frees an input buffer. Each chunk is queued
            // with presentation time 0 and no flags.
            int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);

            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                ((Buffer) inputBuffer).clear();

                // Example: if codec buffers held 4096 bytes, a 5000-byte input would go in as 4096
                // bytes, then 904.
                int length = rawData.length - offset;

                // Split the input if it doesn't fit into one codec buffer
                if (length > inputBuffer.remaining()) {
                    length = inputBuffer.remaining();
                }
                inputBuffer.put(rawData, offset, length);

                offset += length;

                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
            }
        }

        int aacLen = 0;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // A timeout of 0 returns at once. Any negative index, including a format or buffer change
        // notice, ends the drain.
        int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        while (outputBufferIndex >= 0) {

            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

            ((Buffer) outputBuffer).position(bufferInfo.offset);
            ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);

            byte[] outData = new byte[bufferInfo.size];
            outputBuffer.get(outData);

            if(LiveStreamConfig.AUDIO_ENCODE_DEBUG_ON) {
                Log.v(tag, "flags "+bufferInfo.flags);
                DumpUtil.echoHex(tag, "outData", outData);
            }

            // The flags must equal the config flag exactly; a buffer that carries other flags too
            // is treated as an audio frame.
            if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) //csd-0
                processSpecHeader(outData, aacLen);
            else // audio frame
                aacLen = processAacFrame(outData, aacLen);
            mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        }

        // aacLen returns to 0 whenever onAacFrameEncoded returns true, so only frames after the
        // last such reset are returned.
        if(aacLen > 0) {
            // A subclass that returns true has taken the data, and encode then returns null.
            if(onFrameEncoded(mAacBuff, aacLen))
                return null;
            // mAacBuff is reused across calls, so the result is copied out at exactly aacLen
            // bytes; frames of 200 and 180 bytes give a 380-byte array.
            byte[] realData = new byte[aacLen];
            System.arraycopy(mAacBuff, 0, realData, 0, aacLen);
            if(LiveStreamConfig.AUDIO_ENCODE_DEBUG_ON)
                DumpUtil.echoHex(tag, "AACResult", realData);
            return realData;
        }

        return null;
    }

    protected int processSpecHeader(byte[] specHeader, int totalLen) {
        // The header is copied out of the output array. encode ignores the return value, so aacLen
        // is left unchanged.
        mSpecHeader = new byte[specHeader.length];
        System.arraycopy(specHeader, 0, mSpecHeader, 0, mSpecHeader.length);
        if(LiveStreamConfig.AUDIO_ENCODE_DEBUG_ON)
            DumpUtil.echoHex(tag, "mSpecHeader", mSpecHeader);
        onSpecHeaderEncoded(mSpecHeader, mSpecHeader.length);
        return 0;
    }

    protected int processAacFrame(byte[] aacFrame, int totalLen) {
        // All frames from one call are appended to mAacBuff, which grows when they do not fit. If
        // onAacFrameEncoded returns true, the accumulated length restarts at 0.
        if (totalLen + aacFrame.length > mAacBuff.length)
            mAacBuff = Arrays.copyOf(mAacBuff, totalLen + aacFrame.length);
        // Example: with 900 bytes held in a 1024-byte buffer, a 300-byte frame grows the buffer to
        // 1200 before the copy.
        System.arraycopy(aacFrame, 0, mAacBuff, totalLen, aacFrame.length);
        totalLen += aacFrame.length;
        if(onAacFrameEncoded(mAacBuff, totalLen))
            return 0;
        return totalLen;
    }

    public void open() {
        // A second open while open is a no-op, so the running codec is not reconfigured.
        if(mOpen)
            return;
        // The accumulation buffer is recreated on each open, because close drops it.
        mAacBuff = new byte[1024];
        // After close has released the codec, a new one is created before it is configured.
        if (mMediaCodec == null) {
            try {
                mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, MIME_TYPE);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, mSampleRate);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        mOpen = true;
    }

    public void close() {
        // The codec is released even when it was never opened or its open failed.
        try {
            if(mOpen)
                mMediaCodec.stop();
        } catch (Exception ignore) {
        }
        if(mMediaCodec != null)
            mMediaCodec.release();
        mMediaCodec = null;
        mAacBuff = null;
        mOpen = false;
    }

    @Override
    public void pause() {
        mPause = true;
    }

    @Override
    public void resume() {
        mPause = false;
    }

    @Override
    public boolean isOpen() {
        return mOpen;
    }

    @Override
    public boolean isPause() {
        return mPause;
    }

    /**
     * The default hooks return false, so frames accumulate and encode returns them.
     */
    protected boolean onAacFrameEncoded(byte[] aacFrame, int totalLen) {
        return false;
    }

    protected boolean onSpecHeaderEncoded(byte[] specHeader, int totalLen) {
        return false;
    }

    protected boolean onFrameEncoded(byte[] aac, int totalLen) {
        return false;
    }
}
