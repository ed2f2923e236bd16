package cn.ixvaren.livestream.encode;

public interface IVideoFrameEncoder {

    IVideoFrameEncoder setVideoSize(int width, int height);

    void open();

    void close();

    /**
     * @param rotate degrees to turn the frame clockwise before encoding
     * @return the encoded frame, or null when there is none for this input
     */
    byte[] encode(byte[] input, int rotate);

    void pause();

    void resume();

    boolean isOpen();

    boolean isPause();
}
