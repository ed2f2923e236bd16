/*
 * Reads an FLV file tag by tag and hands each tag's contents to a caller's listener as audio,
 * video or notify callbacks. The constructor opens the file and consumes the header, so each later
 * retrieve() call reads exactly one tag through Flv.readTag, which calls back into the inner
 * TagProcessor. The listener passed to retrieve() is kept in a field because the processor runs
 * inside that call and needs it. The last tag timestamp and the last audio and video timestamps
 * are shared between retrieve() and the processor. Once release() has closed and cleared the
 * input, retrieve() returns false.
 */
package com.quanoria.uv.stream.support;

import com.quanoria.io.ByteArray;
import com.quanoria.io.c;
import com.quanoria.uv.fformat.Flv;
import com.quanoria.uv.stream.IMediaStream;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of artificial media stream which works with FLV file media
 * source.
 */
public final class FlvFileMediaStream extends FileMediaStream implements IMediaStream {

    private InputStream input = null;
    /**
     * Timestamp of the most recent tag read, of any type; this is the value reported to onEnd and
     * onException.
     */
    private long timestamp = 0l;
    /**
     * The previous audio and video tag timestamps are kept per track and start at 0, so the first
     * tag of each track gets a delta equal to its own timestamp.
     */
    private long lastAudioTimestamp = 0l;
    private long lastVideoTimestamp = 0l;
    private TagProcessor tagProcessor = null;
    private IListener listener = null;

    public FlvFileMediaStream(final File file) throws Exception {
        super(file);

        this.input = new FileInputStream(file);
        this.tagProcessor = new TagProcessor();

        // The header is consumed here so that the first retrieve() call starts reading at the
        // first tag. A bad header closes the file again.
        try {
            Flv.readHeader(this.input);
        } catch (final Exception ex) {
            this.input.close();
            throw ex;
        }
    }

    public FlvFileMediaStream(final String path) throws Exception {
        this(new File(path));
    }

    /**
     * @see com.quanoria.uv.stream.IMediaStream#release()
     */
    public void release() {
        try {
            if (null != this.input) {
                this.input.close();
                this.input = null;
            }
        } catch (IOException ex) {
        }

        super.release();
    }

    /**
     * @see com.quanoria.uv.stream.IMediaStream#retrieve(com.quanoria.uv.stream.IMediaStream.IListener)
     */
    public boolean retrieve(final IListener listener) {
        if (null == this.input) {
            return false;
        }

        // Stored before reading because TagProcessor.onTag delivers data through this field during
        // the readTag call below.
        this.listener = listener;

        try {
            // A false result means no further tag could be read; the listener gets onEnd with the
            // last tag's timestamp, and the file stays open until release().
            if (!Flv.readTag(this.input, this.tagProcessor)) {
                listener.onEnd(this.timestamp);
                return false;
            }

            return true; // there are more tags
        } catch (final Exception ex) {
            // A read or listener failure ends this call and is reported with the timestamp of the
            // last tag reached.
            listener.onException(this.timestamp, ex);
            return false;
        }
    }

    private final class TagProcessor extends Flv.TagProcessorAdapter {

        public TagProcessor() {
        }

        /**
         * @see com.quanoria.uv.fformat.Flv.ITagProcessor#onTag(int, int, long,
         * java.io.InputStream)
         */
        public void onTag(final int tagType, final int size, final long timestamp, final InputStream input) throws IOException {
            // Recorded for every tag type before the payload is read, so an exception partway
            // through a tag reports this tag's timestamp.
            FlvFileMediaStream.this.timestamp = timestamp;

            switch (tagType) {
                case 8: { // audio
                    final ByteArray byteArray = new ByteArray(size);
                    // The delta is the gap since the previous audio tag, narrowed to int: a tag at
                    // 63 after one at 40 carries delta 23 and absolute timestamp 63.
                    final MediaDataByteArray mediaDataByteArray = new MediaDataByteArray((int) (timestamp - FlvFileMediaStream.this.lastAudioTimestamp), timestamp, byteArray);

                    // readFully consumes exactly size bytes or throws, which leaves the stream at
                    // the end of the tag payload for the next readTag.
                    new DataInputStream(input).readFully(byteArray.array, byteArray.offset, byteArray.length);

                    // Updated only after the payload has been read in full, so a failed read keeps
                    // the previous audio timestamp.
                    FlvFileMediaStream.this.lastAudioTimestamp = timestamp;
                    FlvFileMediaStream.this.listener.onAudioData(mediaDataByteArray);
                    break;
                }

                case 9: { // video
                    final ByteArray byteArray = new ByteArray(size);
                    // Same delta rule as audio, but measured against the previous video tag only.
                    final MediaDataByteArray mediaDataByteArray = new MediaDataByteArray((int) (timestamp - FlvFileMediaStream.this.lastVideoTimestamp), timestamp, byteArray);

                    new DataInputStream(input).readFully(byteArray.array, byteArray.offset, byteArray.length);

                    FlvFileMediaStream.this.lastVideoTimestamp = timestamp;
                    FlvFileMediaStream.this.listener.onVideoData(mediaDataByteArray);
                    break;
                }

                case 18: { // script data
                    // process metadata, then skip what is left of the tag
                    final c tagInput = new c(input, size);

                    try {
                        // Any failure while building or delivering the notify value is swallowed,
                        // so the rest of the tag is still skipped and reading can continue.
                        FlvFileMediaStream.this.listener.onNotify(com.quanoria.uv.a.b.c.a(tagInput, new com.quanoria.uv.amf.support.a(), null));
                    } catch (final Exception ex) {
                    }

                    // Whatever the call above left unread in tagInput is then skipped on the
                    // underlying stream, keeping the next tag aligned.
                    final int avail = tagInput.available();

                    if (0 < avail) {
                        input.skip(avail);
                    }
                    break;
                }

                default: {
                    // unknown -- skip
                    int avail = new c(input, size).available();

                    // Tags of any other type are not parsed; the count tagInput reports available
                    // is skipped.
                    if (0 < avail) {
                        input.skip(avail);
                    }
                    break;
                }
            }
        }
    }
}
