/** Sample rate of the sound output, in samples per second. */
final class AudioConfig {
    static int rate = 22050;
}
