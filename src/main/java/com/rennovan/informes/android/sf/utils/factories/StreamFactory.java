package com.rennovan.informes.android.sf.utils.factories;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A factory for instances of I/O stream-related classes
 * 
 */
@Singleton
public class StreamFactory
{
    // INNER CLASSES
    /**
     * A wrapper around an {@link InputStream} that tracks the number of bytes
     * that have been read as the stream is iterated over.
     * 
     */
    public static class MonitoredInputStream extends InputStream
    {
        /** The base stream */
        private final InputStream _stream;
        /** The number of bytes read so far */
        private int _bytesRead = 0;

        /**
         * Creates a new {@code MonitoredInputStream}.
         * 
         * @param stream The stream to wrap
         */
        public MonitoredInputStream(InputStream stream) throws FileNotFoundException {
            _stream = stream;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.io.InputStream#read()
         */
        @Override
        public int read() throws IOException {
            final int bytes = _stream.read();
            // -1 marks end of stream and is not counted. Any other value is one byte.
            if (bytes != -1) {
                ++_bytesRead;
            }

            return bytes;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.io.InputStream#read(byte[])
         */
        @Override
        public int read(byte[] buffer) throws IOException {
            // The default InputStream.skip() reads through read(byte[], int, int), so skipped
            // bytes are counted as read.
            final int bytesRead = _stream.read(buffer);
            if (bytesRead != -1) {
                _bytesRead += bytesRead;
            }

            return bytesRead;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.io.InputStream#read(byte[], int, int)
         */
        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // A zero length returns 0 and adds nothing to the count.
            final int bytesRead = _stream.read(buffer, offset, length);
            if (bytesRead != -1) {
                _bytesRead += bytesRead;
            }
            return bytesRead;
        }

        /**
         * Gets the number of bytes that have been read.
         * 
         * @return The number of bytes that have been read
         */
        public int getBytesRead() {
            return _bytesRead;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.io.InputStream#close()
         */
        @Override
        public void close() throws IOException {
            // Closing the wrapper closes the wrapped stream. InputStream.close() itself does
            // nothing.
            _stream.close();
            super.close();
        }
    }

    /** Constructor */
    @Inject
    public StreamFactory()
    {
    }

    /** @see java.io.BufferedInputStream#BufferedInputStream(java.io.InputStream) */
    public InputStream createFileInputStream(File source) throws FileNotFoundException
    {
        return new BufferedInputStream(new FileInputStream(source));
    }

    /** @see java.io.BufferedInputStream#BufferedInputStream(java.io.InputStream) */
    public InputStream createFileInputStream(File source, int bufferSize) throws FileNotFoundException
    {
        // BufferedInputStream throws IllegalArgumentException if bufferSize is 0 or less.
        return new BufferedInputStream(new FileInputStream(source), bufferSize);
    }

    /**
     * Like {@link #createFileInputStream(File)}, but returns a
     * {@link MonitoredInputStream} applied on top of a buffered input stream.
     */
    public MonitoredInputStream createMonitoredFileInputStream(File source) throws FileNotFoundException
    {
        // The count covers bytes handed to callers, not bytes the buffer has already fetched from
        // the file.
        return new MonitoredInputStream(createFileInputStream(source));
    }

    /**
     * Like {@link #createFileInputStream(File, int)}, but returns a
     * {@link MonitoredInputStream} applied on top of a buffered input stream.
     */
    public MonitoredInputStream createMonitoredFileInputStream(File source, int bufferSize) throws FileNotFoundException
    {
        return new MonitoredInputStream(createFileInputStream(source, bufferSize));
    }

    /** @see java.io.BufferedOutputStream#BufferedOutputStream(OutputStream) */
    public OutputStream createFileOutputStream(File file, boolean append) throws FileNotFoundException
    {
        // With append false an existing file is truncated. Buffered bytes reach the file only on
        // flush() or close().
        return new BufferedOutputStream(new FileOutputStream(file, append));
    }

    /**
     * @see java.io.BufferedOutputStream#BufferedOutputStream(OutputStream,
     *      int)
     */
    public OutputStream createFileOutputStream(File file, boolean append, int bufferSize) throws FileNotFoundException
    {
        return new BufferedOutputStream(new FileOutputStream(file, append), bufferSize);
    }
    
    /** @see java.util.zip.ZipInputStream#ZipInputStream(InputStream) */
    public ZipInputStream createZipInputStream(InputStream stream) {
        // Closing the returned stream also closes the given stream.
        return new ZipInputStream(stream);
    }

    /** @return An MD5 {@link MessageDigest} instance */
    public MessageDigest getMD5Digest() throws NoSuchAlgorithmException
    {
        // A MessageDigest keeps state between updates, so each caller gets its own new instance.
        return MessageDigest.getInstance("MD5");
    }
}
