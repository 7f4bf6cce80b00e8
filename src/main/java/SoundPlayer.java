import java.awt.Component;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays what the queue mixes on the default sound line: signed 16-bit little-endian samples at
 * AudioConfig.rate, two channels when client.stereo is set. The line is opened with room for
 * level frames by onTick and closed by update.
 */
final class SoundPlayer extends ResourceQueue {
    private AudioFormat format;
    private SourceDataLine line;
    private byte[] samples;

    SoundPlayer() {
        max = 2048;
    }

    /** Sets the format and allocates the 256-frame mixing buffer. */
    final void attach(Component component) throws Exception {
        try {
            int channels = client.stereo ? 2 : 1;
            format = new AudioFormat(AudioConfig.rate, 16, channels, true, false);
            buffer = new int[256 * channels];
            samples = new byte[512 * channels];
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "SoundPlayer.attach(" + (component != null ? "{...}" : "null") + ')');
        }
    }

    final void onTick(int level) throws Exception {
        try {
            line = AudioSystem.getSourceDataLine(format);
            line.open(format, level * format.getFrameSize());
            line.start();
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "SoundPlayer.onTick(" + level + ')');
        }
    }

    /** Frames written and not yet played. */
    final int getLevel() throws Exception {
        try {
            if (line == null)
                return 0;
            return (line.getBufferSize() - line.available()) / format.getFrameSize();
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "SoundPlayer.getLevel(" + ')');
        }
    }

    /** Writes the mixed buffer to the line, each sample clamped to 16 bits. */
    final void step() throws Exception {
        try {
            for (int i = 0; i < buffer.length; i++) {
                int sample = Math.max(-32768, Math.min(32767, buffer[i]));
                samples[2 * i] = (byte) sample;
                samples[2 * i + 1] = (byte) (sample >> 8);
            }
            line.write(samples, 0, samples.length);
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "SoundPlayer.step(" + ')');
        }
    }

    /** Drops what is still queued and closes the line. */
    final void update() {
        try {
            if (line != null) {
                line.flush();
                line.close();
                line = null;
            }
        } catch (RuntimeException e) {
            throw ErrorWrapper.wrap(e, "SoundPlayer.update(" + ')');
        }
    }
}
