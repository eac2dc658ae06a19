package cn.bralaro.core.phone.registry;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a chunked request body ("size-in-hex CRLF data CRLF", ending with a 0 chunk), returning
 * the data bytes and -1 after the last chunk.
 */
public class ChunkedInputStream extends InputStream {
    private final InputStream in;
    private long remaining = 0;
    private boolean finished = false;

    public ChunkedInputStream(InputStream in) {
        this.in = in;
    }

    /** Moves to the next chunk when this one is used up; false after the last chunk. */
    private boolean nextChunk() throws IOException {
        if (finished) {
            return false;
        }
        if (remaining == 0) {
            String size = readLine();
            if (size.isEmpty()) {
                // the CRLF that closes the previous chunk
                size = readLine();
            }
            int extension = size.indexOf(';');
            remaining = Long.parseLong((extension >= 0 ? size.substring(0, extension) : size).trim(), 16);
            if (remaining == 0) {
                // trailers up to the empty line
                while (!readLine().isEmpty()) { }
                finished = true;
                return false;
            }
        }
        return true;
    }

    private String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b == -1) {
                throw new IOException("chunked body ends early");
            }
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (!nextChunk()) {
            return -1;
        }
        int read = in.read(buffer, offset, (int) Math.min(length, remaining));
        if (read == -1) {
            throw new IOException("chunked body ends early");
        }
        remaining -= read;
        return read;
    }
}
