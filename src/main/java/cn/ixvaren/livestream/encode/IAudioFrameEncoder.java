package cn.ixvaren.livestream.encode;

public interface IAudioFrameEncoder {

    void open();

    void close();

    /**
     * @return the encoded frame, or null when there is none for this input
     */
    byte[] encode(byte[] rawData);

    void pause();

    void resume();

    boolean isOpen();

    boolean isPause();
}
