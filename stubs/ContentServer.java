import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.zip.CRC32;

/**
 * Stand-in for the content and error-report web server, on the loopback address. It answers
 * "contentcrcs..." with 13 fresh random bytes followed by their CRC32 (with --bad-crc, a wrong
 * one), prints each "clienterror.ws?..." request line it gets, and answers anything else with 404.
 * It reads request lines itself, since the error reports put spaces in them.
 * Usage: ContentServer [port] [--bad-crc]
 */
public final class ContentServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        boolean badCrc = args.length > 1 && args[1].equals("--bad-crc");
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("content server on " + server.getLocalSocketAddress());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> answer(socket, badCrc)).start();
        }
    }

    private static void answer(Socket socket, boolean badCrc) {
        try (socket; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            String line = readLine(in);
            while (readLine(in).length() > 0)
                ;
            int end = line.lastIndexOf(" HTTP/");
            String target = line.substring(line.indexOf(' ') + 1, end < 0 ? line.length() : end);
            byte[] body;
            String status = "200 OK";
            if (target.startsWith("/contentcrcs")) {
                body = new byte[17];
                new SecureRandom().nextBytes(body);
                CRC32 crc = new CRC32();
                crc.update(body, 0, 13);
                int value = (int) crc.getValue() ^ (badCrc ? 1 : 0);
                for (int i = 0; i < 4; i++)
                    body[13 + i] = (byte) (value >> 24 - 8 * i);
            } else if (target.startsWith("/clienterror.ws?")) {
                System.out.println(target.substring(1));
                body = "1".getBytes(StandardCharsets.US_ASCII);
            } else {
                status = "404 Not Found";
                body = new byte[0];
            }
            out.write(("HTTP/1.0 " + status + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
        } catch (IOException e) {
            System.out.println("connection failed: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1 && b != '\n'; )
            if (b != '\r')
                line.write(b);
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
