import java.io.File;
import java.nio.file.Files;

/**
 * The README's example of sound: the client is started as client.main starts it, a chunk of
 * 8-bit samples is enqueued on a mixer its sound thread plays, and the sound device's file
 * (SOUND_FILE, with the ALSA stand-in in stubs/asound.conf) is searched for the same samples.
 */
public class SoundExample {
    public static void main(String[] args) throws Exception {
        client.main(args);
        SortedNodeList mixer = new SortedNodeList();
        MixerThread.soundThread.workers[0].setCurrent(100, mixer);

        byte[] samples = new byte[2000];
        for (int i = 0; i < samples.length; i++)
            samples[i] = (byte) (100 * Math.sin(i * Math.PI / 25));
        mixer.enqueue(new ByteChunk(1, samples, samples.length, samples.length), 0, samples.length);
        Thread.sleep(1000);
        MixerThread.soundThread.workers[0].close((byte) 0);
        System.out.println("sound thread stopped: " + (MixerThread.soundThread == null));

        // The device gets each sample as 16 bits, little-endian: the 8-bit value times 256.
        byte[] played = Files.readAllBytes(new File(System.getenv("SOUND_FILE")).toPath());
        for (int at = 0; at + 2 * samples.length <= played.length; at += 2) {
            int i = 0;
            while (i < samples.length && played[at + 2 * i] == 0 && played[at + 2 * i + 1] == samples[i])
                i++;
            if (i == samples.length) {
                System.out.println("the chunk's " + samples.length + " samples were played, from byte " + at + " of the device file");
                System.exit(0);
            }
        }
        System.out.println("the chunk was not played");
        System.exit(1);
    }
}
