/*
 * Lends out InputStream wrappers for a RecyclableBufferedInputStream from a static pool. obtain
 * reuses a pooled instance or makes a new one and binds the source, and release clears it and
 * returns it to the pool. Reads, skips, marks, resets, available and close all forward to the
 * source, and an IOException from a read or skip is remembered for getException. Between release
 * and the next obtain the source is null, so calls on a released instance throw
 * NullPointerException.
 */
package app.io;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

public final class PooledInputStream extends InputStream {
    /**
     * Shared free list, and every access to it is synchronized on the deque itself.
     */
    @GuardedBy("POOL")
    private static final ArrayDeque<PooledInputStream> POOL;
    private InputStream wrapped;
    private IOException exception;

    static {
        int initState = PoolSupport.initState;
        POOL = new ArrayDeque<>(0);
    }

    PooledInputStream() {
    }

    @NonNull
    public static PooledInputStream obtain(@NonNull RecyclableBufferedInputStream source) {
        PooledInputStream stream;
        synchronized (POOL) {
            // poll returns null when the pool is empty, which falls through to a new instance.
            stream = (PooledInputStream) POOL.poll();
        }
        if (stream == null) {
            stream = new PooledInputStream();
        }

        stream.wrapped = source;
        return stream;
    }

    @Nullable
    public final IOException getException() {
        return this.exception;
    }

    public final int available() throws IOException {
        return this.wrapped.available();
    }

    /**
     * Closes only the wrapped stream; the instance stays out of the pool until release is called.
     */
    public final void close() throws IOException {
        this.wrapped.close();
    }

    public final void mark(int readLimit) {
        this.wrapped.mark(readLimit);
    }

    public final boolean markSupported() {
        return this.wrapped.markSupported();
    }

    public final void release() {
        // Both fields are cleared before pooling so a reused instance starts with no stale error
        // or source.
        this.exception = null;
        this.wrapped = null;
        synchronized (POOL) {
            POOL.offer(this);
        }
    }

    public final int read() throws IOException {
        try {
            return this.wrapped.read();
        } catch (IOException e) {
            // The exception is recorded before rethrowing so getException can report the failure
            // after the caller has handled or lost it.
            this.exception = e;
            throw e;
        }
    }

    public final synchronized void reset() throws IOException {
        this.wrapped.reset();
    }

    public final long skip(long byteCount) throws IOException {
        try {
            return this.wrapped.skip(byteCount);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    public final int read(byte[] buffer) throws IOException {
        try {
            return this.wrapped.read(buffer);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            return this.wrapped.read(buffer, offset, length);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }
}
