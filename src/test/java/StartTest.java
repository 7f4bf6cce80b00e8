/*
 * Starts the client and ContentServer as separate JVM processes on this class path, reading each
 * one's merged output line by line to check startup. startServer picks a free port, starts
 * ContentServer with optional flags and waits for its ready line, keeping its output in
 * serverLines for tests that read it. Every process started is killed after each test.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's start: client.main in its own process, on this display, against the content
 * server stand-in in another.
 */
class StartTest {
    @TempDir
    File dir;

    /**
     * Tracked so stop can kill every process the test started, even after a failure.
     */
    private final List<Process> processes = new ArrayList<>();

    /** Starts a main class on the test class path; its output lines go to the returned queue. */
    private BlockingQueue<String> run(String main, String... args) throws Exception {
        // --limit-modules java.se limits the child JVM to the Java SE modules.
        List<String> command = new ArrayList<>(List.of(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--limit-modules", "java.se", "-cp", System.getProperty("java.class.path"), main));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // ALSA_CONFIG_PATH points at stubs/asound.conf and SOUND_FILE into the temporary
        // directory, where SoundExample reads the played samples back.
        builder.environment().put("ALSA_CONFIG_PATH", new File("stubs/asound.conf").getAbsolutePath());
        builder.environment().put("SOUND_FILE", new File(dir, "sound.raw").getPath());
        Process process = builder.start();
        processes.add(process);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                // Error output is merged into this stream. An UncheckedIOException from reading is
                // swallowed, so a killed process ends the reader thread quietly.
                new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(lines::add);
            } catch (UncheckedIOException stopped) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        return lines;
    }

    private static String await(BlockingQueue<String> lines, String start) throws Exception {
        // Skips lines until one starts with the prefix; poll waits up to 60 seconds for each line,
        // so a silent process fails the test after that. fail's generic return type lets it end
        // the method.
        for (String line; (line = lines.poll(60, TimeUnit.SECONDS)) != null; )
            if (line.startsWith(start))
                return line;
        return fail("no line starting with " + start);
    }

    private String startServer(String... options) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        List<String> args = new ArrayList<>(List.of(String.valueOf(port)));
        args.addAll(List.of(options));
        BlockingQueue<String> lines = run("ContentServer", args.toArray(new String[0]));
        // Waits for the server's ready line, so the client is never started before the server is
        // listening.
        await(lines, "content server on");
        serverLines = lines;
        return "http://127.0.0.1:" + port + "/";
    }

    private BlockingQueue<String> serverLines;

    @AfterEach
    void stop() {
        processes.forEach(Process::destroyForcibly);
    }

    /** client.main, then a slot written to the cache the start opened and read back. */
    public static final class Started {
        /**
         * After client.main, writes 19 bytes to ImageFeed.cache and prints the block read back;
         * System.exit ends the process even while client threads are still running.
         */
        public static void main(String[] args) throws Exception {
            client.main(args);
            byte[] data = "a slot of the cache".getBytes("US-ASCII");
            ImageFeed.cache.write(6, data, data.length, 3);
            System.out.println("read back: " + new String(ImageFeed.cache.readBlock(3, 255), "US-ASCII"));
            System.exit(0);
        }
    }

    @Test
    void theStartChecksTheContentAndOpensTheCache() throws Exception {
        // StartTest$Started is the binary name of the nested class below.
        BlockingQueue<String> client = run("StartTest$Started", startServer(), new File(dir, "cache").getPath());
        await(client, "Content checked, Cache:0 open");
        assertEquals("read back: a slot of the cache", await(client, "read back:"));
    }

    @Test
    void theSoundThreadPlaysTheEnqueuedSamplesOnTheDevice() throws Exception {
        BlockingQueue<String> example = run("SoundExample", startServer(), new File(dir, "cache").getPath());
        String result = await(example, "the chunk");
        assertTrue(result.startsWith("the chunk's 2000 samples were played"), result);
    }

    @Test
    void aWrongCrcIsReportedToTheServerWithTheStackTrace() throws Exception {
        String url = startServer("--bad-crc");
        // Against a server started with --bad-crc, the client is expected to send a clienterror.ws
        // request. It must name ContentChecker.verifyContentCrc and client.main and end with the
        // IOException's message.
        run("client", url, new File(dir, "cache").getPath());
        String report = await(serverLines, "clienterror.ws?");
        assertTrue(report.contains("&e=ContentChecker.verifyContentCrc:"), report);
        assertTrue(report.contains(" client.main:"), report);
        assertTrue(report.endsWith("| java.io.IOException: Invalid CRC in CRC check file"), report);
    }
}
