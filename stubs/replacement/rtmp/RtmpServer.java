// Replacement for the RTMP media server that the live streaming library publishes to: listens on
// 127.0.0.1, accepts connects and publishes (NetStream.Publish.BadName for a name already
// publishing), keeps every audio and video message that arrives, records streams to FLV files, and
// answers the streamMonitor service calls from the streams it has.
package replacement.rtmp;

import com.quanoria.uv.client.RtmpIo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RtmpServer
{
    private final int mPort;
    private final File mRecordDir;
    private ServerSocket mServerSocket;
    private final Map<String, Stream> mStreams = new ConcurrentHashMap<>();
    private final Set<Session> mSessions = ConcurrentHashMap.newKeySet();

    /**
     * @param port      0 for any free port
     * @param recordDir where recordings go, as NAME.flv
     */
    public RtmpServer(int port, File recordDir)
    {
        mPort = port;
        mRecordDir = recordDir;
    }

    /** Runs the server: RtmpServer [port (1935)] [record dir (records)]. */
    public static void main(String[] args) throws Exception
    {
        File dir = new File(args.length > 1 ? args[1] : "records");
        RtmpServer server = new RtmpServer(args.length > 0 ? Integer.parseInt(args[0]) : 1935, dir).start();
        System.out.println("RTMP server on rtmp://127.0.0.1:" + server.getPort() + "/APP, recordings in " + dir.getAbsolutePath());
        Thread.currentThread().join();
    }

    public RtmpServer start() throws IOException
    {
        mRecordDir.mkdirs();
        mServerSocket = new ServerSocket(mPort, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::accept, "RtmpServer");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public int getPort()
    {
        return mServerSocket.getLocalPort();
    }

    public void stop() throws IOException
    {
        mServerSocket.close();
        for (Session session : mSessions)
        {
            session.close();
        }
    }

    /** The last stream published under this name, publishing or ended, or null. */
    public Stream getStream(String name)
    {
        return mStreams.get(name);
    }

    private Stream live(Object name)
    {
        Stream stream = mStreams.get(String.valueOf(name));
        return stream != null && stream.publishing ? stream : null;
    }

    private void accept()
    {
        try
        {
            while (true)
            {
                Session session = new Session(mServerSocket.accept());
                mSessions.add(session);
                Thread thread = new Thread(session, "RtmpServer session");
                thread.setDaemon(true);
                thread.start();
            }
        }
        catch (IOException closed)
        {
            // stopped
        }
    }

    private Object monitor(String method, List<Object> args) throws IOException
    {
        Stream stream = args.isEmpty() ? null : live(args.get(0));
        switch (method)
        {
            case "streamMonitor.listStreams":
                List<Object> list = new ArrayList<>();
                for (Stream s : mStreams.values())
                {
                    if (s.publishing)
                    {
                        list.add(s.info());
                    }
                }
                return list;
            case "streamMonitor.getStream":
                return stream == null ? null : stream.info();
            case "streamMonitor.checkStreamAvailable":
                return stream != null;
            case "streamMonitor.closeStream":
                if (stream != null)
                {
                    stream.unpublish();
                    stream.publisher.close();
                }
                return stream != null;
            case "streamMonitor.startRecord":
                if (stream != null)
                {
                    stream.startRecord(String.valueOf(args.get(1)), args.size() > 2 ? String.valueOf(args.get(2)) : "record");
                }
                return stream == null ? null : stream.name;
            case "streamMonitor.stopRecord":
                if (stream != null)
                {
                    stream.stopRecord();
                }
                return stream == null ? null : stream.name;
            default:
                throw new IllegalArgumentException("No method " + method);
        }
    }

    private static Map<String, Object> status(String level, String code, String description)
    {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("level", level);
        info.put("code", code);
        info.put("description", description);
        return info;
    }

    /** A published stream and all it sent. */
    public class Stream
    {
        public final String name;
        public final String mode;
        public final long publishTime = System.currentTimeMillis();
        public volatile boolean publishing = true;
        final Session publisher;
        private final List<RtmpIo.Message> mMessages = new ArrayList<>();
        private int mVideoFrames;
        private int mAudioFrames;
        private long mBytes;
        private int mLastTimestamp;
        private byte[] mVideoConfig;
        private byte[] mAudioConfig;
        private String mRecordName;
        private FlvFile mRecord;

        Stream(String name, String mode, Session publisher)
        {
            this.name = name;
            this.mode = mode;
            this.publisher = publisher;
        }

        /** A copy of the messages of this type (RtmpIo.TYPE_AUDIO or TYPE_VIDEO) received so far. */
        public synchronized List<RtmpIo.Message> messages(int type)
        {
            List<RtmpIo.Message> list = new ArrayList<>();
            for (RtmpIo.Message m : mMessages)
            {
                if (m.type == type)
                {
                    list.add(m);
                }
            }
            return list;
        }

        synchronized void receive(RtmpIo.Message m) throws IOException
        {
            mMessages.add(m);
            mBytes += m.body.length;
            mLastTimestamp = m.timestamp;
            boolean config = m.body.length > 1 && m.body[1] == 0;
            if (m.type == RtmpIo.TYPE_VIDEO)
            {
                mVideoFrames++;
                // AVC sequence header
                mVideoConfig = config && (m.body[0] & 0x0f) == 7 ? m.body : mVideoConfig;
            }
            else
            {
                mAudioFrames++;
                // AAC sequence header
                mAudioConfig = config && (m.body[0] & 0xf0) == 0xa0 ? m.body : mAudioConfig;
            }
            if (mRecord != null)
            {
                mRecord.write(m.type, m.timestamp, m.body);
            }
        }

        /** "append" adds to an existing recording of that name; any other mode starts it anew. */
        synchronized void startRecord(String recordName, String mode) throws IOException
        {
            stopRecord();
            mRecord = new FlvFile(new File(mRecordDir, recordName + ".flv"), "append".equals(mode));
            mRecordName = recordName;
            // a decoder needs the sequence headers before the frames that follow
            if (mVideoConfig != null)
            {
                mRecord.write(RtmpIo.TYPE_VIDEO, mLastTimestamp, mVideoConfig);
            }
            if (mAudioConfig != null)
            {
                mRecord.write(RtmpIo.TYPE_AUDIO, mLastTimestamp, mAudioConfig);
            }
        }

        synchronized void stopRecord() throws IOException
        {
            if (mRecord != null)
            {
                mRecord.close();
            }
            mRecord = null;
            mRecordName = null;
        }

        synchronized void unpublish() throws IOException
        {
            publishing = false;
            stopRecord();
        }

        synchronized Map<String, Object> info()
        {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("name", name);
            info.put("mode", mode);
            info.put("publishTime", publishTime);
            info.put("videoFrames", mVideoFrames);
            info.put("audioFrames", mAudioFrames);
            info.put("bytes", mBytes);
            info.put("recordName", mRecordName);
            return info;
        }
    }

    /** One client connection. */
    private class Session implements Runnable
    {
        private final Socket mSocket;
        private RtmpIo mIo;
        private int mNextStreamId;
        private final Map<Integer, Stream> mPublished = new ConcurrentHashMap<>();

        Session(Socket socket)
        {
            mSocket = socket;
        }

        @Override
        public void run()
        {
            try
            {
                mIo = new RtmpIo(mSocket.getInputStream(), mSocket.getOutputStream());
                mIo.handshake(true);
                while (true)
                {
                    RtmpIo.Message m = mIo.read();
                    Stream stream = mPublished.get(m.streamId);
                    if (m.type == RtmpIo.TYPE_COMMAND)
                    {
                        command(m.streamId, RtmpIo.decode(m.body));
                    }
                    else if ((m.type == RtmpIo.TYPE_AUDIO || m.type == RtmpIo.TYPE_VIDEO) && stream != null && stream.publishing)
                    {
                        stream.receive(m);
                    }
                }
            }
            catch (IOException | RuntimeException end)
            {
                // the client left or broke the protocol
            }
            finally
            {
                for (Stream stream : mPublished.values())
                {
                    try
                    {
                        stream.unpublish();
                    }
                    catch (IOException ignore)
                    {
                    }
                }
                close();
                mSessions.remove(this);
            }
        }

        private void command(int streamId, List<Object> v) throws IOException
        {
            String name = String.valueOf(v.get(0));
            Object id = v.get(1);
            switch (name)
            {
                // This stub answers connect with the _result command alone, whereas the RTMP
                // specification has the server first send Window Acknowledgement Size, Set Peer
                // Bandwidth and a Stream Begin control message.
                case "connect":
                    Object app = ((Map<?, ?>) v.get(2)).get("app");
                    if (app == null || "".equals(app))
                    {
                        mIo.writeCommand(0, "_error", id, null, status("error", "NetConnection.Connect.InvalidApp", "No application given."));
                        close();
                    }
                    else
                    {
                        mIo.writeCommand(0, "_result", id, null, status("status", "NetConnection.Connect.Success", "Connection succeeded."));
                    }
                    break;
                case "createStream":
                    mIo.writeCommand(0, "_result", id, null, ++mNextStreamId);
                    break;
                // Unlike the RTMP specification, this stub sends no Stream Begin user control
                // message ahead of the NetStream.Publish.Start status.
                case "publish":
                    publish(streamId, String.valueOf(v.get(3)), v.size() > 4 ? String.valueOf(v.get(4)) : "live");
                    break;
                case "closeStream":
                    Stream stream = mPublished.remove(streamId);
                    if (stream != null)
                    {
                        stream.unpublish();
                        mIo.writeCommand(streamId, "onStatus", 0, null, status("status", "NetStream.Unpublish.Success", stream.name + " is now unpublished."));
                    }
                    break;
                // Every other command name goes to monitor, which throws for any name outside
                // streamMonitor.*. So in this stub, play, deleteStream, releaseStream and
                // FCPublish each get an _error reply with NetConnection.Call.Failed. An RTMP media
                // server plays published streams and accepts those publisher commands.
                default:
                    try
                    {
                        Object result = monitor(name, v.subList(3, v.size()));
                        mIo.writeCommand(0, "_result", id, null, result);
                    }
                    catch (RuntimeException e)
                    {
                        mIo.writeCommand(0, "_error", id, null, status("error", "NetConnection.Call.Failed", String.valueOf(e.getMessage())));
                    }
            }
        }

        /** Modes record and append record the stream under its own name from the start. */
        private void publish(int streamId, String name, String mode) throws IOException
        {
            Stream stream = new Stream(name, mode, this);
            synchronized (mStreams)
            {
                if (live(name) != null)
                {
                    mIo.writeCommand(streamId, "onStatus", 0, null, status("error", "NetStream.Publish.BadName", name + " is already publishing."));
                    return;
                }
                mStreams.put(name, stream);
            }
            mPublished.put(streamId, stream);
            if ("record".equals(mode) || "append".equals(mode))
            {
                stream.startRecord(name, mode);
            }
            mIo.writeCommand(streamId, "onStatus", 0, null, status("status", "NetStream.Publish.Start", name + " is now published."));
        }

        void close()
        {
            try
            {
                mSocket.close();
            }
            catch (IOException ignore)
            {
            }
        }
    }

    /** An FLV file with audio and video tags, timestamps counted from its first tag. */
    private static class FlvFile
    {
        private final RandomAccessFile mFile;
        private long mBase = -1;
        private int mEnd;

        /** Appending continues after the existing file's last tag and its timestamp. */
        FlvFile(File file, boolean append) throws IOException
        {
            mFile = new RandomAccessFile(file, "rw");
            long length = mFile.length();
            if (append && length > 13)
            {
                mFile.seek(length - 4);
                mFile.seek(length - mFile.readInt());
                int t = mFile.readInt();
                mEnd = t >>> 8 | (t & 0xff) << 24;
                mFile.seek(length);
            }
            else
            {
                mFile.setLength(0);
                // signature, version 1, audio and video, header size 9, first previous tag size 0
                mFile.write(new byte[] {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0});
            }
        }

        void write(int type, int timestamp, byte[] body) throws IOException
        {
            if (mBase < 0)
            {
                mBase = timestamp - mEnd;
            }
            int ts = (int) (timestamp - mBase);
            ByteBuffer tag = ByteBuffer.allocate(11 + body.length + 4);
            tag.putInt(type << 24 | body.length);
            tag.putInt(ts << 8 | ts >>> 24);
            tag.put(new byte[3]).put(body).putInt(11 + body.length);
            mFile.write(tag.array());
        }

        void close() throws IOException
        {
            mFile.close();
        }
    }
}
