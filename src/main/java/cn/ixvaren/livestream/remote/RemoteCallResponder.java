package cn.ixvaren.livestream.remote;

/**
 * Receives the result of one remote call.
 */
public abstract class RemoteCallResponder {

    protected abstract void onRemoteResult(Object object);
}
