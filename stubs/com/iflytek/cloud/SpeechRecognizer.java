/*
 * Stand-in for iFlytek's speech recognizer (the SDK is not served here). The app writes the microphone's
 * audio to it (writeAudio); the host's microphone gives the spoken words as UTF-8 text and silence as zero
 * bytes, so when listening stops the recognizer hands the words back in the recognizer's JSON result format
 * ({"sn":1,"ls":true,"ws":[{"cw":[{"w":...}]}]}), or reports error 10118 when nothing was said.
 * With vad_enable set, it ends the listening itself as the real one does: vad_bos ms after the start
 * when nothing was said, vad_eos ms after the last speech otherwise. Stopping a session that heard
 * nothing ends it without a callback.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    private static SpeechRecognizer instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private RecognizerListener listener;
    private final Runnable endOfSpeech = () -> end(true);

    public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        if (instance == null) {
            instance = new SpeechRecognizer();
        }
        if (initListener != null) {
            instance.handler.post(() -> initListener.onInit(ErrorCode.SUCCESS));
        }
        return instance;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public synchronized int startListening(RecognizerListener listener) {
        this.listener = listener;
        audio.reset();
        handler.post(listener::onBeginOfSpeech);
        detectEnd("vad_bos", 4000);
        return ErrorCode.SUCCESS;
    }

    public boolean isListening() {
        return listener != null;
    }

    public synchronized int writeAudio(byte[] data, int offset, int length) {
        if (listener == null) {
            return ErrorCode.MSP_ERROR_NO_DATA;
        }
        if (silent(data, offset, length)) {
            return ErrorCode.SUCCESS;
        }
        audio.write(data, offset, length);
        final RecognizerListener current = listener;
        final int volume = Math.min(30, length / 4);
        handler.post(() -> current.onVolumeChanged(volume, data));
        detectEnd("vad_eos", 1000);
        return ErrorCode.SUCCESS;
    }

    private static boolean silent(byte[] data, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            if (data[i] != 0) {
                return false;
            }
        }
        return true;
    }

    private void detectEnd(String parameter, long defaultMillis) {
        handler.removeCallbacks(endOfSpeech);
        if ("1".equals(parameters.get("vad_enable"))) {
            String millis = parameters.get(parameter);
            handler.postDelayed(endOfSpeech, millis != null ? Long.parseLong(millis) : defaultMillis);
        }
    }

    /** Ends the speech: the words heard so far become the result. */
    public void stopListening() {
        end(false);
    }

    private synchronized void end(boolean silenceIsError) {
        handler.removeCallbacks(endOfSpeech);
        final RecognizerListener current = listener;
        if (current == null || (audio.size() == 0 && !silenceIsError)) {
            listener = null;
            return;
        }
        listener = null;
        final String words = new String(audio.toByteArray(), StandardCharsets.UTF_8).trim();
        audio.reset();
        handler.post(() -> {
            current.onEndOfSpeech();
            if (words.isEmpty()) {
                current.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "No speech was heard"));
            } else {
                current.onResult(new RecognizerResult(toJson(words)), true);
            }
        });
    }

    /** The whole sentence as one segment, the first (sn 1) of its session. */
    private String toJson(String words) {
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", words);
            JSONObject segment = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(segment)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void cancel() {
        handler.removeCallbacks(endOfSpeech);
        listener = null;
        audio.reset();
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
