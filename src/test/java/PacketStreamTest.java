/*
 * Runs GameServer on a free local port in a daemon thread, then opens fresh SocketStream
 * connections to it to check framing, opcode ciphering, a chat packet's round trip with the id,
 * time-outs and PacketReader's bit reads. Every test but the last connects through connect(),
 * which retries while the server is still starting and sets the keys 9, 8, 7, 6. receive polls
 * readFrom until a non-zero length arrives. The chat test sets static state, ClientThread's codec
 * and TextUtil.idFile, before it sends. client.cl is reset in a finally block.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Framed, ciphered packets over a socket, through the game server stand-in. */
class PacketStreamTest {
    /**
     * Set once by startServer and shared by every connection the tests open.
     */
    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed again so
        // GameServer can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // GameServer.main runs in its own thread, and its IOException is rethrown unchecked
        // because a Runnable cannot throw it.
        Thread server = new Thread(() -> {
            try {
                GameServer.main(new String[] {String.valueOf(port)});
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread, so the server does not keep the JVM alive after the tests end.
        server.setDaemon(true);
        server.start();
    }

    /**
     * GameServer may not be listening yet when the first test runs, so a refused connection is
     * retried every 100 ms; the failure at tries == 50 is rethrown, about five seconds in all.
     */
    static SocketStream connect() throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                SocketStream stream = new SocketStream("127.0.0.1", port);
                stream.setKeys(new int[] {9, 8, 7, 6}, false);
                return stream;
            } catch (IOException e) {
                if (tries == 50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    /**
     * Polls readFrom up to 500 times, 10 ms apart, and returns the first non-zero length, or 0 if
     * nothing came in about five seconds.
     */
    static int receive(SocketStream stream, PacketReader reader) throws Exception {
        for (int tries = 0; tries < 500; tries++) {
            int length = stream.readFrom(reader, 57);
            if (length != 0)
                return length;
            Thread.sleep(10);
        }
        return 0;
    }

    @Test
    void aChatPacketWithTheIdComesBackDecoded(@TempDir File dir) throws Exception {
        // The codec and the id file are static, so they are set before the packet is built; the
        // test expects the 24 bytes written through attachModel to come back after the text.
        ClientThread.setSource((byte) 61, ChatCodecTest.codec());
        FileOnDisk idFile = new FileOnDisk(new File(dir, "id"), "rw", 24L);
        TextUtil.idFile = new CacheFile2(idFile, 24, 0);
        Model3D.attachModel(new ByteBuffer("abcdefghijklmnopqrstuvwx".getBytes("US-ASCII")), 49, 0);

        SocketStream stream = connect();
        // Opcode 77, the encoded text and then the handshake go into one buffer and are flushed as
        // a single frame.
        stream.beginPacket(0, 77);
        WidgetPanel.putEncodedString("hello there", false, stream.buffer);
        ClientThread.sendHandshake(stream.buffer, -34);
        stream.flush(false);

        PacketReader reader = new PacketReader(5000);
        int length = receive(stream, reader);
        // readByte turns the ciphered byte at data[0] back into 77; writeIndex is then moved past
        // it so readString starts at the text.
        assertEquals(77, stream.readByte(reader.data[0], false));
        reader.writeIndex = 1;
        assertEquals("hello there", ClientThread.readString(reader, 100, false));
        assertEquals("abcdefghijklmnopqrstuvwx", new String(reader.data, reader.writeIndex, 24, "US-ASCII"));
        // The frame length counts the opcode, the encoded text and the 24 id bytes, so it ends
        // exactly where the id does.
        assertEquals(reader.writeIndex + 24, length);
        // Cleared so later tests in the same JVM do not write to this id file.
        TextUtil.idFile = null;
        idFile.close(-119);
    }

    @Test
    void aFrameOf160BytesOrMoreHasATwoByteLength() throws Exception {
        SocketStream stream = connect();
        // Bytes 0 to 199 in order make any shifted or lost byte show in the comparison.
        byte[] payload = new byte[200];
        for (int i = 0; i < payload.length; i++)
            payload[i] = (byte) i;
        stream.beginPacket(0, 5);
        stream.buffer.writeBytes(payload, payload.length, 0, (byte) 0);
        stream.flush(false);
        // 200 payload bytes plus the opcode make 201; the expected header is 160 + 201 / 256 = 160
        // followed by the low byte 201.
        assertEquals((byte) 160, stream.buffer.data[0]);
        assertEquals((byte) 201, stream.buffer.data[1]);

        PacketReader reader = new PacketReader(5000);
        assertEquals(201, receive(stream, reader));
        assertEquals(5, stream.readByte(reader.data[0], false));
        assertArrayEquals(payload, Arrays.copyOfRange(reader.data, 1, 201));
    }

    @Test
    void underClientClShortAndLongFramesBothTakeTheTwoByteLength() throws Exception {
        SocketStream stream = connect();
        PacketReader reader = new PacketReader(5000);
        // With client.cl set, even the 10-byte frame is expected to carry two length bytes: 160 +
        // 10 / 256 = 160, then 10; the 201-byte frame gives 160, then 201.
        client.cl = true;
        try {
            for (int size : new int[] {9, 200}) {
                byte[] payload = new byte[size];
                for (int i = 0; i < size; i++)
                    payload[i] = (byte) (i + 1);
                stream.beginPacket(0, 5);
                stream.buffer.writeBytes(payload, size, 0, (byte) 0);
                stream.flush(false);
                assertEquals((byte) (160 + (size + 1) / 256), stream.buffer.data[0]);
                assertEquals((byte) (size + 1), stream.buffer.data[1]);

                assertEquals(size + 1, receive(stream, reader));
                assertEquals(5, stream.readByte(reader.data[0], false));
                assertArrayEquals(payload, Arrays.copyOfRange(reader.data, 1, size + 1));
            }
        } finally {
            // client.cl is static, so it is reset here even when an assertion fails.
            client.cl = false;
        }
    }

    @Test
    void theOpcodeIsCipheredWithIsaacOverTheKeysPaddedWithZeros() throws Exception {
        SocketStream stream = connect();
        // Re-keying the open stream replaces the keys connect set, so the expected byte depends
        // only on 1, 2, 3, 4; the sum with 77 is compared after the cast to byte, that is its low
        // 8 bits.
        stream.setKeys(new int[] {1, 2, 3, 4}, false);
        stream.beginPacket(0, 77);
        stream.flush(false);
        // ISAAC's first result for the key 1, 2, 3, 4 and 252 zeros is -621246914.
        assertEquals((byte) (77 - 621246914), stream.buffer.data[1]);
    }

    @Test
    void aLongIsReadAsEightBytesMostSignificantFirst() throws Exception {
        SocketStream stream = connect();
        stream.beginPacket(0, 9);
        // Seven payload bytes after the opcode are written, so the flushed buffer holds the eight
        // bytes compared below.
        stream.buffer.writeBytes(new byte[] {1, 2, 3, 4, 5, 6, 7}, 7, 0, (byte) 0);
        stream.flush(false);
        // The expected value is built from buffer bytes 0 to 7, first byte highest; & 0xff stops
        // bytes above 127 from being sign-extended.
        long expected = 0;
        for (int i = 0; i < 8; i++)
            expected = expected << 8 | stream.buffer.data[i] & 0xff;
        assertEquals(expected, stream.readLong((byte) 96));
    }

    @Test
    void aTimeOutFailsTheStreamAndTheNextSendThrows() throws Exception {
        SocketStream stream = connect();
        // With timeoutTicks at 3, four empty readFrom calls are expected to mark the stream
        // failed.
        stream.timeoutTicks = 3;
        PacketReader reader = new PacketReader(5000);
        for (int i = 0; i < 4; i++)
            assertEquals(0, stream.readFrom(reader, 57));
        assertTrue(stream.failed);
        // The failure surfaces at the next send as an IOException with the message time-out, and
        // raising it clears the flag.
        IOException error = assertThrows(IOException.class, () -> stream.sendBuffered(0, (byte) 109));
        assertEquals("time-out", error.getMessage());
        assertFalse(stream.failed);
    }

    @Test
    void bitsAreReadMostSignificantFirstAcrossBytes() {
        // A 4-byte reader with two bytes set by hand; no socket is involved.
        PacketReader reader = new PacketReader(4);
        reader.data[0] = (byte) 0b10110011;
        reader.data[1] = (byte) 0b01011100;
        // The reads take bits 0-2, 3-8 and 9-15: 101, then 10011 from the first byte's tail plus 0
        // from the second's head, then the remaining 1011100, which leaves the position at 16.
        reader.resetBitOffset(false);
        assertEquals(0b101, reader.readBits(8, 3));
        assertEquals(0b100110, reader.readBits(8, 6));
        assertEquals(0b1011100, reader.readBits(8, 7));
        assertEquals(16, reader.getBitPosition(-25055));
        // toByteOffset turns bit position 16 into byte index 2 in writeIndex.
        reader.toByteOffset(true);
        assertEquals(2, reader.writeIndex);
    }
}
