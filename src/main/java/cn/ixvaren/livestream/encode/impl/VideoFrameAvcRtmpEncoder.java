package cn.ixvaren.livestream.encode.impl;

import cn.ixvaren.livestream.LiveStreamConfig;
import cn.ixvaren.livestream.encode.FrameEncodeCallback;
import cn.ixvaren.livestream.encode.FrameType;
import cn.ixvaren.livestream.encode.IFrameEncoderCallbackable;
import cn.ixvaren.livestream.util.DumpUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * flv数据流编码器
 */
public class VideoFrameAvcRtmpEncoder extends VideoFrameAvcEncoder implements IFrameEncoderCallbackable {

    private FrameEncodeCallback mEncodeCallback;

    @Override
    public void setEncodeCallback(FrameEncodeCallback callback) {
        mEncodeCallback = callback;
    }

    /**
     * SPS&PPS回调，将对应数据封装好之后通过callback回调会上层
     *
     * @param data
     * @param size
     * @return
     */
    @Override
    protected boolean onConfigEncoded(byte[] data, int size) {
        if (mEncodeCallback == null) {
            //如果没有回调，直接退出不处理回调
            return false;
        }
        // With a callback set, SPS/PPS go out as an FLV sequence header rather than through the
        // return value.
        sendSpsPps(data, size);
        return true;
    }

    /**
     * 解析SPS&PPS
     *
     * @param frame 完整的SPS&PPS数据帧
     * @param size  帧大小
     */
    private void sendSpsPps(byte[] frame, int size) {
        // The SPS follows the first, 4-byte start code and the PPS follows the next start code, of
        // 3 or 4 bytes (an SPS never ends in a zero byte). E.g. a 22-byte frame with a 10-byte SPS
        // and 4-byte PPS gives sps 10 and pps 4. With no second start code, all is SPS.
        byte[] sps = Arrays.copyOfRange(frame, 4, size);
        byte[] pps = new byte[0];
        for (int i = 4; i + 3 <= size; i++) {
            //发现SPS或者PPS
            if ((frame[i] == 0) && (frame[i + 1] == 0) && (frame[i + 2] == 1)) {
                sps = Arrays.copyOfRange(frame, 4, frame[i - 1] == 0 ? i - 1 : i);
                pps = Arrays.copyOfRange(frame, i + 3, size);
                break;
            }
        }
        if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
            DumpUtil.echoHex(tag, "sps", sps);
            DumpUtil.echoHex(tag, "pps", pps);
        }
        ByteArrayOutputStream spsPpsFrame = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(spsPpsFrame);
        try {
            //Key Frames
            int FRAME_TYPE_KEYFRAMES = 0x1;
            int H264 = 0x7;
            // FLV video tag header: high nibble 1 = keyframe, low nibble 7 = AVC, giving 0x17.
            dos.writeByte((FRAME_TYPE_KEYFRAMES << 4) | H264);
            //AVC sequence header
            dos.writeByte(0);
            //composition time
            dos.write(new byte[]{0, 0, 0});
            int configurationVersion = 0x1;
            dos.writeByte(configurationVersion);
            // Profile, compatibility and level bytes follow the SPS NAL header byte.
            dos.writeByte(sps[1]);
            dos.writeByte(sps[2]);
            dos.writeByte(sps[3]);
            // Reserved bits set plus lengthSizeMinusOne 3, so NALU lengths are 4 bytes, matching
            // the header built in onIPFrameEncoded.
            int lengthSizeMinusOne = 0xff;
            dos.writeByte(lengthSizeMinusOne);
            // SPS is assumed to be 1
            int numberOfSequenceParameterSets = 0xe1;
            // Three reserved bits set plus an SPS count of 1.
            dos.writeByte(numberOfSequenceParameterSets);
            // SPS长度
            dos.writeByte(sps.length >> 8);
            dos.writeByte(sps.length);
            dos.write(sps);
            // PPS is assumed to be 1
            dos.writeByte(0x1);
            // PPS长度
            dos.writeByte(pps.length >> 8);
            dos.writeByte(pps.length);
            dos.write(pps);
            byte[] configData = spsPpsFrame.toByteArray();
            if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
                DumpUtil.echoHex(tag, "SPS&PPS-Frame", configData);
            }
            mEncodeCallback.onFrameEncoded(configData, true, FrameType.Video);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * I帧处理，不拼接SPS&PPS，直接交给onIFrameEncoded封装
     *
     * @param outData
     * @param offset
     * @return
     */
    @Override
    protected int processIFrame(byte[] outData, int offset) {
        // No SPS/PPS prefix here, since the decoder config is sent separately as a sequence
        // header.
        System.arraycopy(outData, 0, mTargetFrame, offset, outData.length);
        offset += outData.length;
        if (onIFrameEncoded(mTargetFrame, offset)) {
            return 0;
        }
        return offset;
    }

    @Override
    protected boolean onIFrameEncoded(byte[] data, int size) {
        return onIPFrameEncoded(data, true, size);
    }

    @Override
    protected boolean onPFrameEncoded(byte[] data, int size) {
        return onIPFrameEncoded(data, false, size);
    }

    /**
     * I帧和P帧合并处理，减少冗余代码
     *
     * @param data
     * @param isKeyFrame true表示I帧，false表示P帧
     * @param size
     * @return
     */
    private boolean onIPFrameEncoded(byte[] data, boolean isKeyFrame, int size) {
        if (mEncodeCallback != null) {
            int offset = getSeparatorLength(data);
            // The start code is stripped: e.g. a 1000-byte frame with a 4-byte start code gives
            // bodySize 996 and a 1005-byte tag body.
            int bodySize = size - offset;
            byte[] body = new byte[2 + 3 + 4 + bodySize];
            // 0x27 marks an inter frame with AVC, and 0x17 a keyframe.
            body[0] = 0x27;
            if (isKeyFrame) {
                body[0] = 0x17;
            }
            //AVC包类型:NALU
            body[1] = 1;
            // Composition time offset is 0.
            body[2] = 0;
            body[3] = 0;
            body[4] = 0;
            // NALU size
            body[5] = (byte) (bodySize >> 24);
            body[6] = (byte) (bodySize >> 16);
            body[7] = (byte) (bodySize >> 8);
            body[8] = (byte) (bodySize);
            // copy NALU data
            System.arraycopy(data, offset, body, 9, bodySize);
            if (LiveStreamConfig.VIDEO_ENCODE_DEBUG_ON) {
                DumpUtil.echoHex(tag, "Avcframe", body);
            }
            mEncodeCallback.onFrameEncoded(body, isKeyFrame, FrameType.Video);
            // True makes the base reset its offset, so the frame is not returned again.
            return true;
        }
        return false;
    }

    /**
     * 帧规整回调
     *
     * @param data
     * @param size
     * @return
     */
    @Override
    protected boolean onFrameEncoded(byte[] data, int size) {
        // With a callback set, encode always returns null because output goes only through the
        // callback.
        if (mEncodeCallback != null) {
            //数据已通过回调输出，不再返回编码结果
            return true;
        }
        return super.onFrameEncoded(data, size);
    }

}
