package com.qihoo.sdk.report.common;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * BufferedRandomAccessFile
 * 
 */
public final class BufferedRandomAccessFile extends RandomAccessFile {
    /**
     * The buffer covers the file range from bufferStart - bufferLength to bufferStart, and
     * bufferIndex is the read position inside it.
     */
    private int bufferLength = 0; // n of valid bytes in the buffer
    private int bufferIndex = 0; // next byte to read; refill when >= bufferLength

    private long bufferStart = 0; // file location after the buffered block
    private final int bufferSize; // read-block bufferSize
    private byte[] buffer; // read-block buffer

    /**
     * 构造方法
     * 
     * @param name name
     * @param mode mode
     */
    private BufferedRandomAccessFile(String name, String mode, byte unused) throws IOException {
        super(name, mode);
        bufferLength = 0;
        bufferIndex = 0;
        bufferStart = super.getFilePointer();

        // initialize read buffer
        bufferSize = 512;
        buffer = new byte[512];
    }

    /**
     * 构造方法
     * 
     * @param name name
     * @param mode mode
     */
    public BufferedRandomAccessFile(String name, String mode) throws IOException {
        this(name, mode, (byte) 0);
    }

    @Override
    public final long getFilePointer() throws IOException {
        // account for buffer offset
        return bufferStart - bufferLength + bufferIndex;
    }

    /**
     * @see java.io.RandomAccessFile#read()
     */
    @Override
    public final int read() throws IOException {

        if (bufferIndex >= bufferLength) {
            // read new chunk into buffer
            int n = super.read(buffer, 0, bufferSize);

            if (n >= 0) {
                bufferStart += n; // adjust stream offset
                bufferLength = n; // adjust valid bytes in buffer
                bufferIndex = 0; // start at beginning
            }

            // At end of file the buffer state is left as it is, so repeated reads keep returning
            // -1.
            if (n < 0) {
                return -1; // trap eof
            }
        }

        // Only read() is buffered; seek and bulk reads drop the buffer and keep these fields in
        // step with the file position.
        return (bufferLength == 0) ? -1 : (buffer[bufferIndex++] & 0xFF);
    }

    @Override
    public void seek(long pos) throws IOException {
        super.seek(pos);
        bufferStart = pos;
        bufferLength = 0;
        bufferIndex = 0;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        seek(getFilePointer());
        int n = super.read(b, off, len);
        if (n > 0) {
            bufferStart += n;
        }
        return n;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }
}
