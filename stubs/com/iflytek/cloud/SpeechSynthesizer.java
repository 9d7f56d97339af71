/*
 * Stand-in for iFlytek's speech synthesizer (the SDK is not served here). It "speaks" by writing the text to
 * the log, and calls its listener as the real one does: begin, progress, then completion after a time that
 * grows with the text's length.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static final String TAG = "SpeechSynthesizer";
    private static final long MILLIS_PER_CHAR = 60;
    private static SpeechSynthesizer instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private Runnable finish;

    public static synchronized SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        if (listener != null) {
            instance.handler.post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
        return instance;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        stopSpeaking();
        Log.i(TAG, "speaks (" + parameters.get("voice_name") + "): " + text);
        finish = new Runnable() {
            @Override
            public void run() {
                finish = null;
                if (listener != null) {
                    listener.onSpeakProgress(100, 0, text.length());
                    listener.onCompleted(null);
                }
            }
        };
        if (listener != null) {
            listener.onSpeakBegin();
            // Buffering is reported as complete in one call, before startSpeaking returns, whereas
            // iFlytek's synthesizer reports it in steps as the audio is made.
            listener.onBufferProgress(100, 0, text.length(), null);
        }
        handler.postDelayed(finish, MILLIS_PER_CHAR * text.length());
        return ErrorCode.SUCCESS;
    }

    public boolean isSpeaking() {
        return finish != null && handler.hasCallbacks(finish);
    }

    public void stopSpeaking() {
        if (finish != null) {
            handler.removeCallbacks(finish);
            finish = null;
        }
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
