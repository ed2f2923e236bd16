package cn.ixvaren.livestream.encode;

/**
 * An encoder that hands its output to a callback instead of returning it from encode.
 */
public interface IFrameEncoderCallbackable {

    void setEncodeCallback(FrameEncodeCallback callback);
}
