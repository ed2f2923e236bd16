// Stand-in for the RTMP client library's NetStream (com.quanoria.uv.client): a message stream of a
// NetConnection that publishes the attached camera's and microphone's frames once the server
// answers NetStream.Publish.Start.
package com.quanoria.uv.client;

import com.quanoria.uv.stream.support.MediaDataByteArray;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetStream implements INetStream
{
    private final NetConnection mConnection;
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mStreamId;
    private String[] mPendingPublish;
    private volatile boolean mPublishing;
    private volatile boolean mClosed;
    private int mVideoTime;
    private int mAudioTime;

    /** Asks the server for a stream id with createStream. */
    public NetStream(NetConnection connection)
    {
        mConnection = connection;
        connection.call("createStream", new Responder()
        {
            @Override
            public void onResult(Object id)
            {
                created(((Number) id).intValue());
            }

            @Override
            public void onStatus(Map<String, Object> info)
            {
                fireStatus(info);
            }
        });
    }

    private synchronized void created(int streamId)
    {
        mStreamId = streamId;
        mConnection.mStreams.put(streamId, this);
        if (mPendingPublish != null)
        {
            publish(mPendingPublish[0], mPendingPublish[1]);
        }
    }

    public void addEventListener(Listener listener)
    {
        mListeners.add(listener);
    }

    public void removeEventListener(Listener listener)
    {
        mListeners.remove(listener);
    }

    /**
     * @param type live, record or append; sent once the stream id is known
     */
    public synchronized void publish(String name, String type)
    {
        mPendingPublish = mStreamId == 0 ? new String[] {name, type} : null;
        if (mStreamId != 0 && !mClosed)
        {
            mConnection.invoke(mStreamId, "publish", null, null, name, type);
        }
    }

    public void attachCamera(ICamera camera, int snapshotMilliseconds)
    {
        camera.setNetStream(this);
    }

    public void attachAudio(IMicrophone microphone)
    {
        microphone.setNetStream(this);
    }

    /** The frame's timestamp counts from the previous video frame; dropped unless publishing. */
    public synchronized void sendVideo(MediaDataByteArray data)
    {
        if (mPublishing)
        {
            mVideoTime += data.getTimestamp();
            mConnection.send(RtmpIo.TYPE_VIDEO, mStreamId, mVideoTime, data.getData().getBytes());
        }
    }

    public synchronized void sendAudio(MediaDataByteArray data)
    {
        if (mPublishing)
        {
            mAudioTime += data.getTimestamp();
            mConnection.send(RtmpIo.TYPE_AUDIO, mStreamId, mAudioTime, data.getData().getBytes());
        }
    }

    void fireStatus(Map<String, Object> info)
    {
        Object code = info.get("code");
        if ("NetStream.Publish.Start".equals(code))
        {
            mPublishing = !mClosed;
        }
        else if ("error".equals(info.get("level")) || "NetStream.Unpublish.Success".equals(code))
        {
            mPublishing = false;
        }
        for (Listener listener : mListeners)
        {
            listener.onNetStatus(this, info);
        }
    }

    /** Ends publishing with closeStream; the connection stays open. */
    public synchronized void close()
    {
        if (!mClosed && mStreamId != 0)
        {
            mConnection.invoke(mStreamId, "closeStream", null, null);
        }
        mClosed = true;
        mPublishing = false;
    }
}
