/*
 * Encodes PCM audio with a Speex library wrapper and puts a one-byte header in front of each
 * encoded packet. open passes the chosen compression level to the library and close releases it.
 * isOpen and isPause always return false, and pause and resume do nothing.
 */
package cn.ixvaren.livestream.encode.impl;

import cn.ixvaren.livestream.encode.IAudioFrameEncoder;

import com.gauss.speex.encode.Speex;

public class AudioFrameSpeexEncoder implements IAudioFrameEncoder {

    public enum AudioCompression {
        /**
         * The number attached to each level is what open passes to Speex.
         */
        BAD_4Kbps(1), LOW_6Kbps(2), NORMAL_8Kbps(4), HIGH_11Kbps(6), GOOD_15Kbps(8);
        public final int compression;

        AudioCompression(int compression) {
            this.compression = compression;
        }
    }

    private AudioCompression mCompression;

    private Speex mSpeex = new Speex();
    private byte[] packageBuffer = new byte[1024];
    private byte[] speexRtmpHead = new byte[] { (byte) 0xB2 };

    public AudioFrameSpeexEncoder(AudioCompression compression) {
        mCompression = compression;
    }

    public byte[] encode(byte[] rawData) {

        short[] rawDataShort = convertToShortArray(rawData);

        int datalen = mSpeex.encode(rawDataShort, 0, packageBuffer, rawDataShort.length);// 编码

        // 给 buffer添加rtmp头
        byte[] byteSend = new byte[datalen + 1];
        System.arraycopy(speexRtmpHead, 0, byteSend, 0, 1);
        // packageBuffer is reused on every call, so its bytes are copied into a new array one byte
        // longer than datalen.
        System.arraycopy(packageBuffer, 0, byteSend, 1, datalen);
        return byteSend;
    }

    // 将字节数组转换为short数组
    public static short[] convertToShortArray(byte[] src) {
        // Samples are read as little-endian byte pairs, and an odd trailing byte is ignored.
        // Example: bytes 0x34, 0x12 give the short 0x1234.
        int count = src.length >> 1;
        short[] dest = new short[count];
        for (int i = 0; i < count; i++) {
            int low = src[2 * i] & 0xff;
            int high = src[2 * i + 1] & 0xff;

            dest[i] = (short) ((high << 8) | low);
        }
        return dest;
    }

    public void open() {
        mSpeex.open(mCompression.compression);
    }

    public void close() {
        mSpeex.close();
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public boolean isPause() {
        return false;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

}
