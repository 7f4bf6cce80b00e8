import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the game server, on the loopback address: it sends every byte it gets on a
 * connection back unchanged, so each framed packet the client sends comes back to it as it was.
 * Usage: GameServer [port]
 */
public final class GameServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 40001;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("game server on " + server.getLocalSocketAddress());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> {
                try (socket; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
                    byte[] block = new byte[5000];
                    for (int n; (n = in.read(block)) != -1; )
                        out.write(block, 0, n);
                } catch (IOException e) {
                    System.out.println("connection failed: " + e);
                }
            }).start();
        }
    }
}
