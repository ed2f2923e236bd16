/*
 * Wraps an Android MediaCodec H.264 encoder. It takes NV21 frames, optionally rotates them,
 * converts them to the layout the codec accepts, and returns Annex B output. open() must follow
 * the setters, because it sizes the shared frame buffers from the width and height and configures
 * the codec from the frame rate, bit rate and rotation flag. Each encode call queues one frame,
 * drains whatever output is ready and sorts each buffer by NAL type: SPS/PPS output is cached in
 * mInfo, key frames are prefixed with that cache, and other frames are appended as they are, all
 * into mTargetFrame. Protected on...Encoded hooks let subclasses consume output, and a true return
 * discards what was assembled.
 */
package cn.ixvaren.livestream.encode.impl;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import cn.ixvaren.livestream.LiveStreamConfig;
import cn.ixvaren.livestream.encode.IFrameCustomOutput;
import cn.ixvaren.livestream.encode.IVideoFrameEncoder;
import cn.ixvaren.livestream.util.DumpUtil;
import cn.ixvaren.livestream.util.MediaCodecUtil;
import cn.ixvaren.livestream.util.VideoYUVUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 视频编码器
 */
public class VideoFrameAvcEncoder implements IVideoFrameEncoder {
    //日志TAG
    protected String tag = this.getClass().getSimpleName();
    //编码MIME类型
    public final static String MIME_TYPE = "video/avc";
    //超时时间
    private static final int TIMEOUT_USEC = 50;
    //视频宽
    protected int mVideoWidth;
    //视频高
    protected int mVideoHeight;
    //帧率
    protected int mFrameRate;
    //目标编码转换帧
    protected byte[] mTargetFrame;
    //H264原始输出
    private IFrameCustomOutput mRawH264Output;
    //临时帧
    private byte[] mTempFrame = null;
    //SPS&PPS
    protected byte[] mInfo;
    //是否交换编码器的宽高
    private boolean mRotateEncoder;
    //像素格式
    private int mColorFormat;
    //比特率
    private int mBitRate;
    //是否打开过该编码器
    private boolean mOpen;
    //标志位，当前是否暂停
    private boolean mPause;
    //私有MediaCodec
    private MediaCodec mMediaCodec;
    //当前帧的序列号
    private long mFrameIndex;


    /**
     * The dimensions are read at open(), which sizes the buffers and the codec format from them,
     * and again by every frame conversion.
     */
    @Override
    public VideoFrameAvcEncoder setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        return this;
    }

    /**
     * The frame rate is the divisor in computePresentationTime, so a zero rate makes the first
     * encode throw ArithmeticException.
     */
    public VideoFrameAvcEncoder setFrameRate(int frameRate) {
        mFrameRate = frameRate;
        return this;
    }

    public VideoFrameAvcEncoder setBitRate(int bitRate) {
        mBitRate = bitRate;
        return this;
    }

    /**
     * When true, the codec format gets height and width swapped, e.g. 640x480 becomes 480x640;
     * buffer sizes are unchanged because the product is the same.
     */
    public VideoFrameAvcEncoder setRotateEncoder(boolean rotateEncoder) {
        mRotateEncoder = rotateEncoder;
        return this;
    }

    public void setRawH264Output(IFrameCustomOutput rawH264Output) {
        mRawH264Output = rawH264Output;
    }

    /**
     * 编码一帧
     *
     * @param input
     * @param rotate
     * @return 输出byte数组
     */
    @Override
    public synchronized byte[] encode(byte[] input, int rotate) {
        // Returns null while closed or paused, and also when the codec had no output ready for
        // this call. A reset that holds this encoder's lock waits for the frame in hand.
        if (isOpen() && (!isPause())) {
            byte[] frame = doPreConvert(input, rotate);
            return doH264Encode(frame, rotate);
        }
        return null;
    }

    /**
     * 采集帧处理：旋转并且将YUV转换为编码器所需的格式
     *
     * @param inputFrame
     * @param rotate
     * @return
     */
    private byte[] doPreConvert(byte[] inputFrame, int rotate) {
        // When rotateYUV420 reports a rotation, the rotated frame is in mTempFrame and conversion
        // reads from there; otherwise the caller's array is converted as it is.
        if (VideoYUVUtil.rotateYUV420(inputFrame, mTempFrame, mTargetFrame, mVideoWidth, mVideoHeight, rotate)) {
            inputFrame = mTempFrame;
        }
        if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
            Log.v(tag, "NV21ToNV12");
        }
        // Semi-planar codec formats are fed NV12 (interleaved UV), all others I420 (separate U and
        // V planes), both written into mTargetFrame.
        if (MediaCodecUtil.isColorFormatSemiPlanar(mColorFormat)) {
            VideoYUVUtil.NV21ToNV12(inputFrame, mTargetFrame, mVideoWidth, mVideoHeight);
        } else {
            VideoYUVUtil.NV21ToI420(inputFrame, mTargetFrame, mVideoWidth, mVideoHeight);
        }
        // The converted frame is returned in mTempFrame, which leaves mTargetFrame free to collect
        // encoded output in doH264Encode.
        System.arraycopy(mTargetFrame,0,mTempFrame,0,mTempFrame.length);
        return mTempFrame;
    }

    /**
     * H264 编码方法
     *
     * @param inputFrame
     * @param rotate
     * @return
     */
    private byte[] doH264Encode(byte[] inputFrame, int rotate) {
        //ByteBuffer编码模式
        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
        //获取空闲可用Buffer序列号
        int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
        // dequeueInputBuffer(-1) waits without a timeout; the frame index only advances when a
        // frame was actually queued, so timestamps stay evenly spaced.
        if (inputBufferIndex >= 0) {
            //开启编码模式并且返回可用下标
            long pts = computePresentationTime(mFrameIndex);
            //填充数据到buffer
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            //清空数组
            inputBuffer.clear();
            //填充传入数据
            inputBuffer.put(inputFrame);
            //将对应下标缓存提交给底层
            mMediaCodec.queueInputBuffer(inputBufferIndex, 0, inputFrame.length, pts, 0);
            //提交完毕后将帧的序列号自增
            mFrameIndex++;
        }
        //创建编码帧信息
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        //编码帧的下标
        int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
        //编码偏移量
        int outputOffset = 0;
        //循环处理输出
        while (outputBufferIndex >= 0) {
            //获取对应缓存
            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
            //获取缓存大小
            int outBitsSize = bufferInfo.size;
            //创建输出数组
            byte[] outData = new byte[outBitsSize];
            //复制到outData
            outputBuffer.get(outData);
            if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
                Log.v(tag, "flags " + bufferInfo.flags);
                DumpUtil.echoHex(tag, "outData", outData);
            }
            //开始解析数据
            if (isConfigFrame(outData)) {
                if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
                    Log.v(tag, "processConfigFrame");
                }
                //写入原始输出
                if (mRawH264Output != null) {
                    // The raw sink receives each output buffer exactly as the codec produced it,
                    // before the handlers below wrap or combine anything.
                    mRawH264Output.output(outData, 0, outBitsSize);
                }
                //处理配置帧
                outputOffset = processConfigFrame(outData, outputOffset);
            } else if (isKeyFrame(outData)) {
                if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
                    Log.v(tag, "processIFrame");
                }
                if (mRawH264Output != null) {
                    mRawH264Output.output(outData, 0, outBitsSize);
                }
                //处理关键帧
                outputOffset = processIFrame(outData, outputOffset);
            } else {
                if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
                    Log.v(tag, "processPFrame");
                }
                if (mRawH264Output != null) {
                    mRawH264Output.output(outData, 0, outBitsSize);
                }
                //处理P帧
                outputOffset = processPFrame(outData, outputOffset);
            }
            //释放输出缓存
            mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            //获取缓存中的下一帧
            outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
        }
        byte[] outFrame = null;
        // outputOffset is the byte count assembled in mTargetFrame since the last reset. For
        // example, a 20-byte config buffer resets it to 0, and a following 1000-byte key frame
        // makes it 20 + 1000 = 1020. It stays 0 when nothing was drained or when a hook consumed
        // the data.
        if (outputOffset > 0) {
            // A true from onFrameEncoded means the bytes were delivered elsewhere, so the caller
            // gets null.
            if (onFrameEncoded(mTargetFrame, outputOffset)) {
                return null;
            }
            // The result is copied out because mTargetFrame is overwritten on the next call.
            outFrame = new byte[outputOffset];
            System.arraycopy(mTargetFrame, 0, outFrame, 0, outputOffset);
            if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
                DumpUtil.echoHex(tag, "H264Result", outFrame);
            }
        }
        return outFrame;
    }

    /**
     * 配置帧处理：缓存SPS&PPS，偏移量归零
     *
     * @param outData
     * @param offset
     * @return
     */
    protected int processConfigFrame(byte[] outData, int offset) {
        // Each config output replaces mInfo. The incoming offset is ignored and 0 is returned,
        // dropping anything collected earlier in the same drain. The hook's return value is not
        // used.
        mInfo = new byte[outData.length];
        System.arraycopy(outData, 0, mInfo, 0, outData.length);
        onConfigEncoded(mInfo, outData.length);
        return 0;
    }

    /**
     * I帧处理
     *
     * @param outData
     * @param offset
     * @return
     */
    protected int processIFrame(byte[] outData, int offset) {
        // This relies on a config buffer having arrived earlier so that mInfo is set. Each key
        // frame is then sent as SPS/PPS followed by the slice, which lets a decoder start at any
        // key frame.
        System.arraycopy(mInfo, 0, mTargetFrame, offset, mInfo.length);
        offset += mInfo.length;
        System.arraycopy(outData, 0, mTargetFrame, offset, outData.length);
        offset += outData.length;
        if (onIFrameEncoded(mTargetFrame, offset)) {
            return 0;
        }
        return offset;
    }

    /**
     * P帧处理
     *
     * @param outData
     * @param offset
     * @return
     */
    protected int processPFrame(byte[] outData, int offset) {
        // The frame is appended after any output already assembled in this drain, so several
        // buffers from one call end up in one result.
        System.arraycopy(outData, 0, mTargetFrame, offset, outData.length);
        offset += outData.length;
        if (onPFrameEncoded(mTargetFrame, offset)) {
            return 0;
        }
        return offset;
    }

    /**
     * 公式：timestamps = 132+(n*1000000)/framerate
     *
     * @param frameIndex 当前帧序列号
     * @return
     */
    private long computePresentationTime(long frameIndex) {
        // Gives microseconds; e.g. frame 30 at 30 fps is 132 + 30 * 1000000 / 30 = 1000132. The
        // product is computed in long, so large indices do not overflow.
        return 132 + frameIndex * 1000000 / mFrameRate;
    }

    /**
     * 开启编码器
     */
    @Override
    public void open() {
        //重复开启退出方法
        if (mOpen) {
            // A second open() returns here without touching the running codec or its buffers.
            return;
        }
        //计算帧大小
        int frameSize = mVideoWidth * mVideoHeight * 3 / 2;
        //确保帧大小不一致时，重新分配大小
        if ((mTempFrame == null) || ((mTempFrame != null) && (mTempFrame.length != frameSize))) {
            // 4:2:0 data needs width * height * 3 / 2 bytes; e.g. 1280x720 gives 1382400. Arrays
            // of the right size are kept from earlier opens.
            mTempFrame = new byte[frameSize];
        }

        //当确保帧大小不一致时，重新分配大小
        if ((mTargetFrame == null) || ((mTargetFrame != null) && (mTargetFrame.length != frameSize))) {
            mTargetFrame = new byte[frameSize];
        }
        //创建编码器输出端编码器
        try {
            mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        //配置默认YUV输入格式
        mColorFormat = MediaCodecUtil.determineColorFormat(mMediaCodec, MIME_TYPE);
        //定义输入格式与长宽
        MediaFormat mediaFormat;
        if (mRotateEncoder) {
            mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, mVideoHeight, mVideoWidth);
        } else {
            mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, mVideoWidth, mVideoHeight);
        }
        //设置帧率
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        //设置视频比特率
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        //设置像素格式
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        //设置视频比特率的编码模式
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        // 设置编码级别
        mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel32);
        // 设置H264关键帧间隔，单位s
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        try {
            // 配置应用格式配置给编码器程序
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // 配置完后启动编码器
            mMediaCodec.start();
        } catch (RuntimeException e) {
            // A format or level the device rejects: the codec is released, as close would not.
            mMediaCodec.release();
            throw e;
        }
        if (mRawH264Output != null) {
            // The raw sink is opened only after the codec has started, so a failed configure
            // leaves it unopened.
            mRawH264Output.open();
        }
        // The flag is set last, so a failure above leaves the encoder closed and open() can be
        // called again.
        mOpen = true;
    }


    /**
     * 关闭编码器
     */
    @Override
    public void close() {
        // On an encoder that is already closed, only the flag is cleared.
        if (mOpen) {
            try {
                mMediaCodec.stop();
            } catch (Exception e) {
                //ignored.
            }
            try {
                mMediaCodec.release();
            } catch (Exception e) {
                //ignored.
            }
            // Nulling the buffers makes the next open() allocate them again. Errors from
            // stop/release are swallowed so that close always completes, and release runs even
            // when stop fails.
            mTempFrame = null;
            mInfo = null;
            mTargetFrame = null;
            if (mRawH264Output != null) {
                mRawH264Output.close();
            }
        }
        mOpen = false;
    }

    /**
     * 暂停编码器
     */
    @Override
    public void pause() {
        // Pausing only makes encode return null; the codec keeps running, and the frame index
        // stays put, so timestamps resume without a gap.
        mPause = true;
    }

    /**
     * 恢复编码器
     */
    @Override
    public void resume() {
        mPause = false;
    }

    /**
     * 编码器是否启动
     *
     * @return
     */
    @Override
    public boolean isOpen() {
        return mOpen;
    }

    /**
     * 编码器是否暂停
     *
     * @return
     */
    @Override
    public boolean isPause() {
        return mPause;
    }


    protected static int getSeparatorLength(byte[] data) {
        // Annex B start codes are 00 00 01 or 00 00 00 01; a zero third byte means the four-byte
        // form. At least four bytes are read.
        return data[2] == 0 ? 4 : 3;
    }

    protected static int getNalType(byte[] data) {
        // The low five bits of the first NAL header byte are nal_unit_type, e.g. 0x67 & 0x1f = 7
        // and 0x65 & 0x1f = 5.
        return data[getSeparatorLength(data)] & 0x1f;
    }


    protected static boolean isConfigFrame(byte[] data) {
        // Type 7 is an SPS; the codec's config buffer starts with it, and the PPS follows in the
        // same buffer.
        return getNalType(data) == 7;
    }

    protected static boolean isKeyFrame(byte[] data) {
        // Type 5 is an IDR slice; any other type is handled as a P frame.
        return getNalType(data) == 5;
    }

    protected boolean onFrameEncoded(byte[] data, int size) {
        // The default hooks return false, so the base class returns the assembled bytes itself.
        return false;
    }

    protected boolean onConfigEncoded(byte[] data, int size) {
        return false;
    }

    protected boolean onIFrameEncoded(byte[] data, int size) {
        return false;
    }

    protected boolean onPFrameEncoded(byte[] data, int size) {
        return false;
    }

}
