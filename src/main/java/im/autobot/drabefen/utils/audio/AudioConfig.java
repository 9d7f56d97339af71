/*
 * Holds one fixed set of recording parameters: sample rate, channel count, sample width and chunk
 * size. These are shared through getConfig. The constructor stores its values without checks, and
 * the getters only return them, so a config never changes after it is built.
 */
package im.autobot.drabefen.utils.audio;

/**
 * How the voice page records: 16 kHz, mono, 16 bit, as the recognizer takes it, read in chunks.
 */
public class AudioConfig {
    /**
     * This is the single shared instance, and getConfig returns this same object to every caller.
     * All fields are final, so it can be handed between threads as it is.
     */
    private static final AudioConfig CONFIG = new AudioConfig(16000, 1, 16, 1280);

    private final int sampleRate;
    private final int channels;
    private final int bitsPerSample;
    private final int bufferSize;

    public AudioConfig(int sampleRate, int channels, int bitsPerSample, int bufferSize) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
        this.bufferSize = bufferSize;
    }

    public static AudioConfig getConfig() {
        return CONFIG;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getBufferSize() {
        return bufferSize;
    }
}
