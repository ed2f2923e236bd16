package cn.ixvaren.livestream.encode;

/**
 * A sink for an encoder's raw output, opened and closed with the encoder.
 */
public interface IFrameCustomOutput {

    void open();

    void output(byte[] buffer, int offset, int count);

    void close();
}
