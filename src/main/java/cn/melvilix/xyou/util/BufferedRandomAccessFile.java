/*
 * RandomAccessFile that serves reads and writes from one in-memory window of the file. seek keeps
 * the window while the target lies inside it. Otherwise it flushes, aligns the window start to a
 * 64 KiB boundary and refills the window. flushBuffer writes dirty bytes back before the window
 * moves, before the pointer moves backwards, on flush and on close. getFilePointer and length use
 * the logical pointer, not the underlying file position.
 */
package cn.melvilix.xyou.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class BufferedRandomAccessFile extends RandomAccessFile {

    public BufferedRandomAccessFile(File file, String mode) throws IOException {
        this(file, mode, 0);
    }

    /**
     * Sizes up to 65536 get a 64 KiB buffer, and larger sizes are used as given. The window starts
     * empty at 0, so the first read or write fills it through seek.
     */
    private void resetBuffer(int bufferSize) {
        bufferStart = 0L;
        bufferEnd = 0L;
        pointer = 0L;
        fileOffset = 0L;
        if (bufferSize > 65536) {
            buffer = new byte[bufferSize];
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
            // Only the bytes from bufferStart up to pointer are written, which is why seek flushes
            // before moving the pointer backwards.
            int len = (int) (pointer - bufferStart);
            super.write(buffer, 0, len);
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
        // When the pointer is past the valid data, seek(pointer) refills the window. If the refill
        // brought no byte at the pointer, end of file is reached.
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

    public void seek(long pos) throws IOException {
        if (pos >= bufferEnd || pos < bufferStart) {
            flushBuffer();
            // 缓冲区起点按64K对齐
            bufferStart = pos & 0xffffffffffff0000L;
            // For example, pos 74565 (0x12345) gives bufferStart 65536 and, with a 64 KiB buffer,
            // bufferLimit 131072. The pointer then sits at buffer index 9029.
            bufferLimit = bufferStart + buffer.length;
            if (fileOffset != bufferStart) {
                super.seek(bufferStart);
                fileOffset = bufferStart;
            }
            int count = fillBuffer();
            bufferEnd = count + bufferStart;
        } else if (pos < pointer) {
            flushBuffer();
        }
        pointer = pos;
    }

    public void write(int b) throws IOException {
        if (pointer >= bufferEnd) {
            // Appending past end of file inside the window just extends the valid data by one
            // byte. Otherwise the window is reloaded, and it is extended if it holds nothing at
            // the pointer.
            if (eof && bufferEnd < bufferLimit)
                bufferEnd = 1L + bufferEnd;
            else {
                seek(pointer);
                if (pointer == bufferEnd)
                    bufferEnd = 1L + bufferEnd;
            }
        }
        buffer[(int) (pointer - bufferStart)] = (byte) (b & 0xff);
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

    public BufferedRandomAccessFile(File file, String mode, int bufferSize)
            throws IOException {
        super(file, mode);
        path = file.getAbsolutePath();
        resetBuffer(bufferSize);
    }

    private int fillBuffer() throws IOException {
        int remaining = buffer.length;
        int total = 0;
        do {
            if (remaining <= 0)
                break;
            int count = super.read(buffer, total, remaining);
            if (count < 0)
                break;
            total += count;
            remaining -= count;
        } while (true);
        // A short read means end of file, and the unfilled tail is set to 0xFF bytes.
        eof = total < buffer.length;
        if (eof)
            Arrays.fill(buffer, total, buffer.length, (byte) -1);
        fileOffset = total + fileOffset;
        return total;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (pointer >= bufferEnd) {
            if (eof)
                return -1;
            seek(pointer);
            if (pointer == bufferEnd)
                return -1;
        }
        // Returns at most the bytes left in the current window, so callers may get fewer than len.
        len = Math.min(len, (int) (bufferEnd - pointer));
        int start = (int) (pointer - bufferStart);
        System.arraycopy(buffer, start, b, off, len);
        pointer = len + pointer;
        return len;
    }

    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    private int writeToBuffer(byte[] b, int off, int len) throws IOException {
        if (pointer >= bufferEnd) {
            // An append here opens the whole rest of the window up to bufferLimit, and the copy
            // below is capped at that space.
            if (eof && bufferEnd < bufferLimit)
                bufferEnd = bufferLimit;
            else {
                seek(pointer);
                if (pointer == bufferEnd)
                    bufferEnd = bufferLimit;
            }
        }
        len = Math.min(len, (int) (bufferEnd - pointer));
        int start = (int) (pointer - bufferStart);
        System.arraycopy(b, off, buffer, start, len);
        pointer = len + pointer;
        return len;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        // Each pass fills what the current window can take. writeToBuffer moves to the next window
        // when the pointer reaches the end.
        do {
            if (len <= 0)
                break;
            int count = writeToBuffer(b, off, len);
            off += count;
            len -= count;
            bufferDirty = true;
            written = true;
        } while (true);
    }
}
