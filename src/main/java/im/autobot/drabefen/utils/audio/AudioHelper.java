package im.autobot.drabefen.utils.audio;

import com.iflytek.cloud.SpeechRecognizer;

import im.autobot.drabefen.common.ApplicationContext;
import im.autobot.drabefen.utils.AudioReader;

/**
 * The voice page's recorder: while it runs, it reads the microphone and writes what it hears to the
 * recognizer, which takes its audio from the app (audio_source -1); the recording stops with it.
 */
public class AudioHelper {
    private static final long READ_INTERVAL_MS = 10;
    private static AudioHelper instance;
    private Thread recorder;

    public static synchronized AudioHelper getInstance() {
        if (instance == null) {
            instance = new AudioHelper();
        }
        return instance;
    }

    /** Starts feeding the recognizer; a recording already running stops first. */
    public synchronized void start(final SpeechRecognizer recognizer) {
        stop();
        recorder = new Thread("AudioHelper") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    byte[] audio = AudioReader.readAudio(ApplicationContext.getAppContext(), AudioConfig.getConfig());
                    if (audio != null) {
                        recognizer.writeAudio(audio, 0, audio.length);
                    }
                    try {
                        Thread.sleep(READ_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                AudioReader.stop();
            }
        };
        recorder.setDaemon(true);
        recorder.start();
    }

    /** Stops feeding the recognizer, returning once the recording has stopped. */
    public synchronized void stop() {
        if (recorder != null) {
            recorder.interrupt();
            try {
                recorder.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recorder = null;
        }
    }
}
