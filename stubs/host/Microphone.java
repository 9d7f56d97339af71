/*
 * Stand-in for the car's microphone (a device): it "hears" the words that the host's user says
 * (the start's `say` action, or a test) and hands them to whoever records next.
 */
package host;

public class Microphone {
    private static String heard;

    public static synchronized void say(String words) {
        heard = words;
    }

    /** The words said since the last call, or null when nothing was said. */
    public static synchronized String hear() {
        String words = heard;
        heard = null;
        return words;
    }
}
