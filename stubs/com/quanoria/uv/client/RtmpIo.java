// Part of the stand-in for the RTMP client library (com.quanoria.*): RTMP over a socket's streams,
// that is the plain handshake, chunked messages and AMF0 values. The replacement RTMP server
// (stubs/replacement/rtmp) speaks through it too.
package com.quanoria.uv.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RtmpIo
{
    public static final int TYPE_SET_CHUNK_SIZE = 1;
    public static final int TYPE_AUDIO = 8;
    public static final int TYPE_VIDEO = 9;
    public static final int TYPE_COMMAND = 20;

    private static final int HANDSHAKE_SIZE = 1536;
    private static final int CHUNK_SIZE = 128;
    private static final int MAX_TIMESTAMP = 0xffffff;

    /** One whole message: its type, message stream id, timestamp in ms and body. */
    public static class Message
    {
        public final int type;
        public final int streamId;
        public final int timestamp;
        public final byte[] body;

        public Message(int type, int streamId, int timestamp, byte[] body)
        {
            this.type = type;
            this.streamId = streamId;
            this.timestamp = timestamp;
            this.body = body;
        }
    }

    private final DataInputStream mIn;
    private final DataOutputStream mOut;
    private int mInChunkSize = CHUNK_SIZE;
    /** Per chunk stream: timestamp, length, type, stream id, last delta, extended timestamp (1). */
    private final Map<Integer, int[]> mHeaders = new HashMap<>();
    private final Map<Integer, ByteArrayOutputStream> mPartial = new HashMap<>();

    public RtmpIo(InputStream in, OutputStream out)
    {
        mIn = new DataInputStream(new BufferedInputStream(in));
        mOut = new DataOutputStream(new BufferedOutputStream(out));
    }

    /**
     * The plain (unsigned) handshake: version 3 and 1536 random bytes each way, each side echoing
     * the other's. The client speaks first.
     */
    public void handshake(boolean server) throws IOException
    {
        byte[] own = new byte[HANDSHAKE_SIZE];
        new Random().nextBytes(own);
        Arrays.fill(own, 0, 8, (byte) 0);
        byte[] peer = new byte[HANDSHAKE_SIZE];
        if (!server)
        {
            mOut.write(3);
            mOut.write(own);
            mOut.flush();
        }
        if (mIn.readUnsignedByte() != 3)
        {
            throw new IOException("Not RTMP version 3");
        }
        mIn.readFully(peer);
        if (server)
        {
            mOut.write(3);
            mOut.write(own);
        }
        mOut.write(peer);
        mOut.flush();
        mIn.readFully(peer);
    }

    /** Sends a message in chunks of 128 bytes: a full header, then continuation headers. */
    public synchronized void write(int type, int streamId, int timestamp, byte[] body) throws IOException
    {
        int csid = type == TYPE_COMMAND ? 3 : type == TYPE_AUDIO ? 4 : 6;
        boolean extended = timestamp >= MAX_TIMESTAMP;
        for (int i = 0; i == 0 || i < body.length; i += CHUNK_SIZE)
        {
            if (i == 0)
            {
                mOut.write(csid);
                writeInt(3, extended ? MAX_TIMESTAMP : timestamp);
                writeInt(3, body.length);
                mOut.write(type);
                mOut.writeInt(Integer.reverseBytes(streamId));
            }
            else
            {
                mOut.write(0xc0 | csid);
            }
            if (extended)
            {
                mOut.writeInt(timestamp);
            }
            mOut.write(body, i, Math.min(CHUNK_SIZE, body.length - i));
        }
        mOut.flush();
    }

    public void writeCommand(int streamId, Object... values) throws IOException
    {
        write(TYPE_COMMAND, streamId, 0, encode(values));
    }

    private void writeInt(int bytes, int value) throws IOException
    {
        for (int shift = (bytes - 1) * 8; shift >= 0; shift -= 8)
        {
            mOut.write(value >> shift);
        }
    }

    /** Reads chunks until a message is whole; set chunk size messages are applied, not returned. */
    public Message read() throws IOException
    {
        while (true)
        {
            int b = mIn.readUnsignedByte();
            int fmt = b >> 6;
            int csid = b & 0x3f;
            if (csid < 2)
            {
                csid = 64 + mIn.readUnsignedByte() + (csid == 1 ? mIn.readUnsignedByte() << 8 : 0);
            }
            int[] h = mHeaders.computeIfAbsent(csid, k -> new int[6]);
            ByteArrayOutputStream part = mPartial.computeIfAbsent(csid, k -> new ByteArrayOutputStream());
            if (fmt < 3)
            {
                int ts = readInt(3);
                if (fmt < 2)
                {
                    h[1] = readInt(3);
                    h[2] = mIn.readUnsignedByte();
                }
                if (fmt == 0)
                {
                    h[3] = Integer.reverseBytes(mIn.readInt());
                }
                h[5] = ts == MAX_TIMESTAMP ? 1 : 0;
                if (h[5] == 1)
                {
                    ts = mIn.readInt();
                }
                h[4] = ts;
                h[0] = fmt == 0 ? ts : h[0] + ts;
            }
            else
            {
                if (h[5] == 1)
                {
                    mIn.readInt();
                }
                if (part.size() == 0)
                {
                    h[0] += h[4];
                }
            }
            byte[] chunk = new byte[Math.min(mInChunkSize, h[1] - part.size())];
            mIn.readFully(chunk);
            part.write(chunk, 0, chunk.length);
            if (part.size() < h[1])
            {
                continue;
            }
            byte[] body = part.toByteArray();
            part.reset();
            // Set chunk size is the only protocol control message applied in this stub; an abort
            // message comes back as an ordinary message and leaves the partial one in place,
            // whereas the RTMP specification has the receiver discard it.
            if (h[2] == TYPE_SET_CHUNK_SIZE)
            {
                mInChunkSize = ByteBuffer.wrap(body).getInt() & 0x7fffffff;
                continue;
            }
            return new Message(h[2], h[3], h[0], body);
        }
    }

    private int readInt(int bytes) throws IOException
    {
        int value = 0;
        for (int i = 0; i < bytes; i++)
        {
            value = value << 8 | mIn.readUnsignedByte();
        }
        return value;
    }

    /**
     * AMF0 for null, Number (as a number), Boolean, String, Map (as an object) and List (as a
     * strict array).
     */
    public static byte[] encode(Object... values)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            for (Object value : values)
            {
                writeValue(out, value);
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException
    {
        if (value == null)
        {
            out.write(5);
        }
        else if (value instanceof Number)
        {
            out.write(0);
            out.writeDouble(((Number) value).doubleValue());
        }
        else if (value instanceof Boolean)
        {
            out.write(1);
            out.write((Boolean) value ? 1 : 0);
        }
        else if (value instanceof String)
        {
            out.write(2);
            writeString(out, (String) value);
        }
        else if (value instanceof Map)
        {
            out.write(3);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
            {
                writeString(out, String.valueOf(e.getKey()));
                writeValue(out, e.getValue());
            }
            out.writeShort(0);
            out.write(9);
        }
        else if (value instanceof List)
        {
            out.write(10);
            out.writeInt(((List<?>) value).size());
            for (Object item : (List<?>) value)
            {
                writeValue(out, item);
            }
        }
        else
        {
            throw new IllegalArgumentException("No AMF0 type for " + value.getClass());
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException
    {
        byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
        out.writeShort(utf8.length);
        out.write(utf8);
    }

    /** Numbers come back as Double, objects and ECMA arrays as Map, strict arrays as List. */
    public static List<Object> decode(byte[] body) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        List<Object> values = new ArrayList<>();
        while (in.available() > 0)
        {
            values.add(readValue(in));
        }
        return values;
    }

    private static Object readValue(DataInputStream in) throws IOException
    {
        int marker = in.readUnsignedByte();
        switch (marker)
        {
            case 0:
                return in.readDouble();
            case 1:
                return in.readUnsignedByte() != 0;
            case 2:
                return readString(in);
            case 5:
            case 6:
                return null;
            case 8:
                in.readInt();
                // an ECMA array is an object with a count before it
            case 3:
                Map<String, Object> map = new LinkedHashMap<>();
                for (String key = readString(in); !key.isEmpty(); key = readString(in))
                {
                    map.put(key, readValue(in));
                }
                in.readUnsignedByte();
                return map;
            case 10:
                List<Object> list = new ArrayList<>();
                for (int n = in.readInt(); n > 0; n--)
                {
                    list.add(readValue(in));
                }
                return list;
            // AMF0 also defines types such as reference, date, long string and typed object; this
            // stub decodes none of them and throws instead.
            default:
                throw new IOException("Unsupported AMF0 type " + marker);
        }
    }

    private static String readString(DataInputStream in) throws IOException
    {
        byte[] utf8 = new byte[in.readUnsignedShort()];
        in.readFully(utf8);
        return new String(utf8, StandardCharsets.UTF_8);
    }
}
