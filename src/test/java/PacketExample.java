import java.io.File;
import java.util.Arrays;

/**
 * The README's example of the packet stream: a chat packet with the 24-byte id sent to the game
 * server stand-in (GameServer) at 127.0.0.1 and the port given, and read back as it returns.
 */
public class PacketExample {
    public static void main(String[] args) throws Exception {
        // The chat codec: letters and space take 5 bits, every other byte value 11.
        byte[] lengths = new byte[256];
        Arrays.fill(lengths, (byte) 11);
        for (char c = 'a'; c <= 'z'; c++)
            lengths[c] = 5;
        lengths[' '] = 5;
        ClientThread.setSource((byte) 61, new HuffmanCodec(lengths));

        // The id file that sendHandshake reads, written through attachModel.
        File idFile = File.createTempFile("client-id", ".dat");
        TextUtil.idFile = new CacheFile2(new FileOnDisk(idFile, "rw", 24L), 24, 0);
        ByteBuffer id = new ByteBuffer("0123456789abcdefghijklmn".getBytes("US-ASCII"));
        Model3D.attachModel(id, 49, 0);

        SocketStream stream = new SocketStream("127.0.0.1", Integer.parseInt(args.length > 0 ? args[0] : "40001"));
        stream.setKeys(new int[] {1, 2, 3, 4}, false);
        stream.beginPacket(0, 77);
        WidgetPanel.putEncodedString("hello from the client", false, stream.buffer);
        ClientThread.sendHandshake(stream.buffer, -34);
        stream.flush(false);

        PacketReader reader = new PacketReader(5000);
        int length = 0;
        while (length == 0) {
            Thread.sleep(10);
            length = stream.readFrom(reader, 57);
        }
        System.out.println("opcode " + stream.readByte(reader.data[0], false));
        reader.writeIndex = 1;
        System.out.println("text " + ClientThread.readString(reader, 100, false));
        System.out.println("id " + new String(reader.data, reader.writeIndex, 24, "US-ASCII"));
    }
}
