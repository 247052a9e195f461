package com.bravimex.weatherlive.core.location.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * An {@link InputStream} that reads characters from a {@link Reader} and
 * encodes them to bytes using the provided {@link CharsetEncoder charset encoder}.
 * <p>
 * Characters are read from the source {@code Reader} into an internal character
 * buffer, encoded into an internal byte buffer, and then copied out as bytes.
 * </p>
 * <p>
 * Note that only the {@link #read() read} methods will initiate filling.
 * </p>
 */
public class ReaderInputStream extends InputStream
{

    /**
     * Source of characters; it is closed by close() and is never reopened.
     */
    private final Reader reader;
    /**
     * Its error actions decide whether bad characters are replaced or make fillBuffer throw. The
     * Charset constructors set both to REPLACE.
     */
    private final CharsetEncoder encoder;
    /**
     * Between fills it is in read mode: the characters from position to limit are still waiting to
     * be encoded.
     */
    private final CharBuffer charBuffer;
    /**
     * Between reads it holds, from position to limit, the encoded bytes not yet handed to a
     * caller.
     */
    private final ByteBuffer byteBuffer;

    /**
     * Set once the reader returns -1. After that the reader is not read again and every encode
     * call is told that no more input follows.
     */
    private boolean endOfInput;
    /**
     * Null before the first fill. The buffer is refilled from the reader only when this is null or
     * an underflow. An overflow means the byte buffer was full, so the pending characters are
     * encoded again without reading.
     */
    private CoderResult lastResult;

    /**
     * Constructs a new instance.
     *
     * @param reader
     *             the source characters.
     * @param charsetEncoder
     *             the encoder used to convert characters to bytes.
     * @param bufferSize
     *           the size of the internal input buffer in characters.
     */
    public ReaderInputStream(Reader reader, CharsetEncoder charsetEncoder, int bufferSize)
    {
        this.reader = reader;
        this.encoder = charsetEncoder;
        // Both buffers are flipped right after allocation so they start with nothing remaining.
        // The first compact in fillBuffer then sees the whole capacity as free.
        this.charBuffer = CharBuffer.allocate(bufferSize);
        ((Buffer) this.charBuffer).flip();
        // Fixed at 128 bytes whatever bufferSize is, so one encode step yields at most 128 bytes.
        // The rest stays in charBuffer and the encoder reports overflow.
        this.byteBuffer = ByteBuffer.allocate(128);
        ((Buffer) this.byteBuffer).flip();
    }

    /**
     * Refills the character buffer from the source when the last encoding step
     * consumed all available input, then encodes the buffered characters into
     * the byte buffer.
     */

    private void fillBuffer() throws IOException
    {
        if (!endOfInput && (lastResult == null || lastResult.isUnderflow()))
        {
            // Compact moves characters the encoder left unconsumed, such as half of a surrogate
            // pair, to the front before new characters are appended after them.
            charBuffer.compact();
            // Position after compact is where the unconsumed characters end. New characters go
            // straight into the backing array from there, so the buffer must be array-backed,
            // which CharBuffer.allocate provides.
            int position = charBuffer.position();
            // Read in characters to fill the remaining space in the buffer.
            int chars = reader.read(charBuffer.array(), position, charBuffer.remaining());
            // A read of 0 characters is not end of input. The encode below then works on whatever
            // characters remain.
            if (chars == -1)
            {
                endOfInput = true;
            } else
            {
                ((Buffer) charBuffer).position(position + chars);
            }
            // Prepare the buffer for the read in encode()
            ((Buffer) charBuffer).flip();
        }
        // Callers only fill when no bytes remain, so this compact makes the whole 128 bytes
        // writable again.
        byteBuffer.compact();
        // Passing endOfInput lets the encoder treat trailing incomplete characters as malformed
        // instead of waiting for more input.
        lastResult = encoder.encode(charBuffer, byteBuffer, endOfInput);
        ((Buffer) byteBuffer).flip();
        // An encoder that reports malformed or unmappable input stops here: encoding the same
        // characters again would give the same error and read would loop forever.
        if (lastResult.isError())
        {
            // The result throws a CharacterCodingException, which is an IOException, so callers of
            // read see it as an I/O failure.
            lastResult.throwException();
        }
    }

    /**
     * Closes the reader's source.
     *
     * @throws IOException if an IO error occurs.
     */
    public void close() throws IOException
    {
        // Only the reader is closed. Bytes already encoded stay in byteBuffer.
        reader.close();
    }

    /**
     * Reads bytes, and returns the number of bytes successfully read. When there is no more
     * data available, attempts to encode more bytes from the contents of the character buffer.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        if (buffer == null)
        {
            throw new NullPointerException("Byte array must not be null");
        }

        // Every byte from offset up to offset + length must lie inside the array.
        if (offset < 0 || length < 0 || (offset + length) > buffer.length)
        {
            throw new IndexOutOfBoundsException("Array Size=" + buffer.length + ", offset="
                    + offset + ", length=" + length);
        }
        // A zero length returns 0 even at end of input, as InputStream requires.
        if (length == 0)
        {
            return 0;
        }
        int bytesRead = 0;
        // Keeps filling until length bytes are copied or input ends, so a short count only happens
        // at end of input.
        while (length > 0)
        {
            if (byteBuffer.hasRemaining())
            {
                // Each pass copies no more than is buffered, which is at most 128 bytes, and no
                // more than the caller still wants.
                int bytes = Math.min(byteBuffer.remaining(), length);
                byteBuffer.get(buffer, offset, bytes);
                offset += bytes;
                length -= bytes;
                bytesRead += bytes;
            } else
            {
                fillBuffer();
                // A fill can produce no bytes while input continues. Only end of input with
                // nothing left encoded stops the loop, and it yields -1 when no byte was copied;
                // an encoding error is thrown by fillBuffer.
                if (endOfInput && !byteBuffer.hasRemaining())
                {
                    break;
                }
            }
        }
        // we return -1 indicating EOF if we couldn't read any bytes and we're at the end of input.
        return bytesRead == 0 && endOfInput ? -1 : bytesRead;
    }

    /**
     * Constructs a new instance.
     *
     * @param reader     the source characters.
     * @param charset the charset used to convert characters to bytes.
     * @param bufferSize the size of the internal character bufer.
     */
    public ReaderInputStream(Reader reader, Charset charset, int bufferSize)
    {
        // Malformed or unmappable characters become the encoder's replacement bytes instead of
        // raising an exception.
        this(reader, charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE), bufferSize);
    }

    /**
     * Reads bytes into the whole of the given array.
     */
    @Override
    public int read(byte[] buffer) throws IOException
    {
        // A null array fails here with a NullPointerException when buffer.length is read.
        return read(buffer, 0, buffer.length);
    }

    /**
     * Tries to read an byte from the reader.
     */
    public int read() throws IOException
    {
        // Loops because one fill may encode nothing. A returned byte is masked to 0..255 so it
        // never reads as -1.
        while (true)
        {
            if (byteBuffer.hasRemaining())
            {
                // We have bytes available from a previous encode
                return byteBuffer.get() & 0xFF;
            } else
            {
                fillBuffer();
                if (endOfInput && !byteBuffer.hasRemaining())
                {
                    return -1;
                }
            }
        }
    }

    /**
     * Constructs a new instance.
     *
     * @param reader the source characters.
     * @param charset the charset used to convert characters to bytes.
     */
    public ReaderInputStream(Reader reader, Charset charset)
    {
        // Uses a default character buffer of 1024 characters.
        this(reader, charset, 1024);
    }

}
