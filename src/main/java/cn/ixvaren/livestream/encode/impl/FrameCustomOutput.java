/*
 * Writes raw byte ranges to a file chosen at creation, between open and close. open creates a new
 * FileOutputStream, which replaces any existing file content. close drops the stream so the output
 * can be reopened, and writes made while no stream is open are ignored.
 */
package cn.ixvaren.livestream.encode.impl;

import android.os.Environment;

import cn.ixvaren.livestream.encode.IFrameCustomOutput;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FrameCustomOutput implements IFrameCustomOutput {
    protected String tag = getClass().getSimpleName();
    private OutputStream mOutputStream;
    protected File mFile;

    protected FrameCustomOutput(File file) {
        mFile = file;
    }

    /**
     * The constructor is protected, so callers use these factories; createByFileName resolves the
     * name under the external storage directory.
     */
    public static FrameCustomOutput create(File file) {
        return new FrameCustomOutput(file);
    }

    public static FrameCustomOutput create(String filePath) {
        return new FrameCustomOutput(new File(filePath));
    }

    public static FrameCustomOutput createByFileName(String fileName) {
        return new FrameCustomOutput(new File(Environment.getExternalStorageDirectory(), fileName));
    }

    public void output(byte[] buffer, int offset, int count) {
        if(mOutputStream != null) {
            try {
                mOutputStream.write(buffer, offset, count);
            } catch (IOException e) {
                // Write failures surface as unchecked exceptions instead of being ignored.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void open() {
        try {
            mOutputStream = new FileOutputStream(mFile);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        if(mOutputStream != null) {
            try{
                // Close errors are ignored, and the stream is cleared either way, so a second
                // close does nothing.
                mOutputStream.close();
            }catch (IOException ignore) {
            }
            mOutputStream = null;
        }
    }
}
