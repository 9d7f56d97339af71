/*
 * Speaks text through one shared iFlytek SpeechSynthesizer. Each public method creates it on first
 * use, so any of them can be called first, and later calls reuse the same instance and settings.
 * Voice and language are chosen from the app language once at creation, so a later language change
 * does not reach an existing synthesizer.
 */
package im.autobot.drabefen.utils;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import im.autobot.drabefen.common.ApplicationContext;

public class SpeechUtil {

    static SpeechSynthesizer synthesizer;

    public static void speak(String text, SynthesizerListener listener) {
        if (synthesizer == null) {
            initSynthesizer();
        }
        synthesizer.startSpeaking(text, listener);
    }

    public static void speak(String text) {
        if (synthesizer == null) {
            initSynthesizer();
        }
        // With a null listener, the caller gets no progress or completion callbacks.
        synthesizer.startSpeaking(text, null);
    }

    public static boolean isSpeaking() {
        if (synthesizer == null) {
            initSynthesizer();
        }
        return synthesizer.isSpeaking();
    }

    public static void stop() {
        if (synthesizer == null) {
            initSynthesizer();
        }
        synthesizer.stopSpeaking();
    }

    private static void initSynthesizer() {
        synthesizer = SpeechSynthesizer.createSynthesizer(ApplicationContext.getAppContext(), null);
        // Any language other than "zh" gets the catherine voice with en_us; the Chinese branch
        // sets no language parameter.
        if (LanguageUtils.getLanguage(ApplicationContext.getAppContext()).equalsIgnoreCase("zh"))
            synthesizer.setParameter("voice_name", "xiaoyan");
        else {
            synthesizer.setParameter("voice_name", "catherine");
            synthesizer.setParameter("language", "en_us");
        }

        // Cloud synthesis, 16000 Hz WAV output, speed 50 and volume 80 apply to every later call.
        synthesizer.setParameter("engine_type", "cloud");
        synthesizer.setParameter("sample_rate", "16000");
        synthesizer.setParameter("audio_format", "wav");
        synthesizer.setParameter("speed", "50");
        synthesizer.setParameter("volume", "80");
        synthesizer.setParameter("engine_type", "cloud");

        // 播放合成音频时不请求音频焦点
        synthesizer.setParameter("request_audio_focus", "false");
    }

}
