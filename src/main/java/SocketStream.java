import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The packet stream over a socket to the game server at host and port.
 */
final class SocketStream extends PacketStream {
    private final InputStream input;
    private final OutputStream output;

    SocketStream(String host, int port) throws IOException {
        Socket socket = new Socket(host, port);
        input = socket.getInputStream();
        output = socket.getOutputStream();
    }

    /** Reads one byte; the end of the stream is an EOFException. */
    final int readSeed(int guard) throws IOException {
        try {
            super.readSeed(guard);
            int value = input.read();
            if (value < 0)
                throw new EOFException();
            return value;
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "SocketStream.readSeed(" + guard + ')');
        }
    }

    /** The number of bytes that can be read without waiting. */
    final int readPacketId(byte guard) throws IOException {
        try {
            super.readPacketId(guard);
            return input.available();
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "SocketStream.readPacketId(" + guard + ')');
        }
    }

    /** Reads exactly count bytes into buf from offset. */
    final void readBytes(int count, byte[] buf, int offset, int guard) throws IOException {
        try {
            super.readBytes(count, buf, offset, guard);
            for (int read = 0, n; read < count; read += n) {
                n = input.read(buf, offset + read, count - read);
                if (n < 0)
                    throw new EOFException();
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "SocketStream.readBytes(" + count + ',' + (buf != null ? "{...}" : "null") + ','
                    + offset + ',' + guard + ')');
        }
    }

    /** Writes count bytes of buf from offset. */
    final void writeBytes(int count, byte[] buf, int guard, int offset) throws IOException {
        try {
            super.writeBytes(count, buf, guard, offset);
            output.write(buf, offset, count);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "SocketStream.writeBytes(" + count + ',' + (buf != null ? "{...}" : "null") + ','
                    + guard + ',' + offset + ')');
        }
    }
}
