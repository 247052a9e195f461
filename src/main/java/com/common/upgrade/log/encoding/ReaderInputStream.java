/*
 * Turns a character Reader into a byte InputStream by encoding characters on demand. Characters
 * are read into a char buffer and encoded into a 128-byte buffer. The read methods drain those
 * bytes and call fillBuffer whenever the byte buffer is empty. Between calls both buffers stay
 * flipped for reading, which fillBuffer relies on when it compacts them.
 */
package com.common.upgrade.log.encoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

public class ReaderInputStream extends InputStream
{

    private final ByteBuffer byteBuffer;
    private final CharBuffer charBuffer;
    private boolean endOfInput;
    private final CharsetEncoder encoder;
    private CoderResult lastResult;
    private final Reader reader;

    public ReaderInputStream(Reader reader, Charset charset)
    {
        this(reader, charset, 1024);
    }

    public ReaderInputStream(Reader reader, Charset charset, int bufferSize)
    {
        // Malformed or unmappable characters are replaced with the charset's replacement bytes
        // instead of raising an exception.
        this(reader, charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE), bufferSize);
    }

    public ReaderInputStream(Reader reader, CharsetEncoder charsetEncoder, int bufferSize)
    {
        this.reader = reader;
        encoder = charsetEncoder;
        charBuffer = CharBuffer.allocate(bufferSize);
        // Flipping an empty buffer sets its limit to 0, so the first read sees no data and
        // triggers a fill.
        charBuffer.flip();
        byteBuffer = ByteBuffer.allocate(128);
        byteBuffer.flip();
    }

    private void fillBuffer() throws IOException
    {
        // New characters are read only while input remains and the last encode wanted more input
        // (underflow). After an overflow, the chars still pending are encoded first. compact moves
        // unread characters to the front so that reader.read appends after them.
        if (!endOfInput && (lastResult == null || lastResult.isUnderflow()))
        {
            charBuffer.compact();
            int position = charBuffer.position();
            int read = reader.read(charBuffer.array(), position, charBuffer.remaining());
            if (read == -1)
            {
                endOfInput = true;
            } else
            {
                charBuffer.position(position + read);
            }
            charBuffer.flip();
        }
        byteBuffer.compact();
        // Passing endOfInput tells the encoder that no more characters will follow this buffer.
        lastResult = encoder.encode(charBuffer, byteBuffer, endOfInput);
        byteBuffer.flip();
    }

    @Override
    public void close() throws IOException
    {
        reader.close();
    }

    @Override
    public int read() throws IOException
    {
        do
        {
            if (byteBuffer.hasRemaining())
            {
                // Masking returns 0 to 255; for example, byte -1 becomes 255, which keeps -1
                // reserved for end of stream.
                return byteBuffer.get() & 0xff;
            }
            fillBuffer();
        } while (!endOfInput || byteBuffer.hasRemaining());
        return -1;
    }

    @Override
    public int read(byte bytes[]) throws IOException
    {
        return read(bytes, 0, bytes.length);
    }

    @Override
    public int read(byte bytes[], int offset, int length) throws IOException
    {
        if (bytes == null)
        {
            throw new NullPointerException("Byte array must not be null");
        }
        if (length < 0 || offset < 0 || (offset + length) > bytes.length)
        {
            throw new IndexOutOfBoundsException((new StringBuilder()).append("Array Size=").append(bytes.length).append(", offset=").append(offset).append(", length=").append(length).toString());
        }
        int count = 0;
        if (length == 0)
        {
            return 0;
        }
        // Copies what is buffered and refills until length is met or input runs out. For example,
        // a request for 300 bytes with 128 buffered copies 128, refills, and copies again.
        while (length > 0)
        {
            if (byteBuffer.hasRemaining())
            {
                int chunk = Math.min(byteBuffer.remaining(), length);
                byteBuffer.get(bytes, offset, chunk);
                offset += chunk;
                length -= chunk;
                count += chunk;
                continue;
            }
            fillBuffer();
            if (endOfInput && !byteBuffer.hasRemaining())
            {
                break;
            }
        }
        // Returns -1 only when nothing was copied and input has ended. A partial read returns its
        // count.
        return (count == 0 && endOfInput) ? -1 : count;
    }
}
