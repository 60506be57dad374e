package cn.melvilix.xyou.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class BufferedRandomAccessFile extends RandomAccessFile {

    public BufferedRandomAccessFile(File file, String s) throws IOException {
        this(file, s, 0);
    }

    private void resetBuffer(int i) {
        bufferStart = 0L;
        bufferEnd = 0L;
        pointer = 0L;
        fileOffset = 0L;
        if (i > 65536) {
            buffer = new byte[i];
        } else {
            buffer = new byte[65536];
        }
        bufferLimit = 65536L;
        bufferDirty = false;
        eof = false;
    }

    private void flushBuffer() throws IOException {
        if (bufferDirty) {
            if (fileOffset != bufferStart) {
                super.seek(bufferStart);
            }
            int i = (int) (pointer - bufferStart);
            super.write(buffer, 0, i);
            fileOffset = pointer;
            bufferDirty = false;
        }
    }

    public void close() throws IOException {
        flush();
        buffer = null;
        super.close();
    }

    public void flush() throws IOException {
        flushBuffer();
    }

    public long getFilePointer() {
        return pointer;
    }

    public long length() throws IOException {
        return Math.max(pointer, super.length());
    }

    public int read() throws IOException {
        if (pointer >= bufferEnd) {
            if (eof)
                return -1;
            seek(pointer);
            if (pointer == bufferEnd)
                return -1;
        }
        byte b = buffer[(int) (pointer - bufferStart)];
        pointer = 1L + pointer;
        return b & 0xff;
    }

    public void seek(long l) throws IOException {
        if (l >= bufferEnd || l < bufferStart) {
            flushBuffer();
            // 缓冲区起点按64K对齐
            bufferStart = l & 0xffffffffffff0000L;
            bufferLimit = bufferStart + (long) buffer.length;
            if (fileOffset != bufferStart) {
                super.seek(bufferStart);
                fileOffset = bufferStart;
            }
            int i = fillBuffer();
            bufferEnd = (long) i + bufferStart;
        } else if (l < pointer) {
            flushBuffer();
        }
        pointer = l;
    }

    public void write(int i) throws IOException {
        if (pointer >= bufferEnd) {
            if (eof && bufferEnd < bufferLimit)
                bufferEnd = 1L + bufferEnd;
            else {
                seek(pointer);
                if (pointer == bufferEnd)
                    bufferEnd = 1L + bufferEnd;
            }
        }
        buffer[(int) (pointer - bufferStart)] = (byte) (i & 0xff);
        pointer = 1L + pointer;
        bufferDirty = true;
        written = true;
    }

    private boolean bufferDirty;
    private byte buffer[];
    private boolean eof;
    private long fileOffset;
    private String path;
    private long bufferLimit;
    private long bufferStart;
    private long bufferEnd;
    private long pointer;
    private boolean written;

    public BufferedRandomAccessFile(File file, String s, int i)
            throws IOException {
        super(file, s);
        path = file.getAbsolutePath();
        resetBuffer(i);
    }

    private int fillBuffer() throws IOException {
        int i = buffer.length;
        boolean flag = false;
        int j = 0;
        do {
            if (i <= 0)
                break;
            int k = super.read(buffer, j, i);
            if (k < 0)
                break;
            j += k;
            i -= k;
        } while (true);
        if (j >= 0) {
            if (j < buffer.length)
                flag = true;
            eof = flag;
            if (eof)
                Arrays.fill(buffer, j, buffer.length, (byte) -1);
        }
        fileOffset = j + fileOffset;
        return j;
    }

    public int read(byte abyte0[]) throws IOException {
        return read(abyte0, 0, abyte0.length);
    }

    public int read(byte abyte0[], int i, int j) throws IOException {
        if (pointer >= bufferEnd) {
            if (eof)
                return -1;
            seek(pointer);
            if (pointer == bufferEnd)
                return -1;
        }
        j = Math.min(j, (int) ((bufferEnd - pointer)));
        int k = (int) (pointer - bufferStart);
        System.arraycopy(buffer, k, abyte0, i, j);
        pointer = (long) j + pointer;
        return j;
    }

    public void write(byte abyte0[]) throws IOException {
        write(abyte0, 0, abyte0.length);
    }

    private int writeToBuffer(byte abyte0[], int i, int j) throws IOException {
        if (pointer >= bufferEnd) {
            if (eof && bufferEnd < bufferLimit)
                bufferEnd = bufferLimit;
            else {
                seek(pointer);
                if (pointer == bufferEnd)
                    bufferEnd = bufferLimit;
            }
        }
        j = Math.min(j, (int) ((bufferEnd - pointer)));
        int k = (int) (pointer - bufferStart);
        System.arraycopy(abyte0, i, buffer, k, j);
        pointer = (long) j + pointer;
        return j;
    }

    public void write(byte abyte0[], int i, int j) throws IOException {
        do {
            if (j <= 0)
                break;
            int k = writeToBuffer(abyte0, i, j);
            i += k;
            j -= k;
            bufferDirty = true;
            written = true;
        } while (true);
    }
}
