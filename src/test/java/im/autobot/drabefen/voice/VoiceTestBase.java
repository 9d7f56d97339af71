package im.autobot.drabefen.voice;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import host.NluServer;
import im.autobot.drabefen.NaviTestBase;
import im.autobot.drabefen.R;
import im.autobot.drabefen.host.AssistantHost;
import im.autobot.drabefen.host.MusicHost;
import im.autobot.drabefen.host.PhoneHost;
import im.autobot.drabefen.host.VoiceHost;
import im.autobot.drabefen.utils.SharedPreferenceUtil;

/** The app started with the host's contacts, music, calendar, apps and services; spoken to by voice. */
public abstract class VoiceTestBase extends NaviTestBase {
    protected static final String[][] TRACKS = {
            {"Morning Drive", "The Commuters", "Open Road", "185000"},
            {"Harbour Lights", "Mira Chen", "Coastline", "214000"},
            {"Rain on the Windscreen", "The Commuters", "Open Road", "172000"},
            {"Episode 11", "Talk Show Tonight", "Weekend", "1800000"},
            {"Episode 12", "Talk Show Tonight", "Weekend", "1800000"}};
    private NluServer nlu;

    @Override
    protected void prepare() {
        try {
            MusicHost.setUp(TRACKS);
            PhoneHost.setUp();
            nlu = VoiceHost.setUp();
            AssistantHost.setUp();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopServer() {
        nlu.stop();
    }

    /**
     * Says the words on the voice page (opening it, or asking it to listen again) and returns once it has
     * heard them.
     */
    protected void say(String words) throws InterruptedException {
        // the page's last reply is spoken to its end first (its end stops the listening)
        SpeechSynthesizer synthesizer = SpeechSynthesizer.createSynthesizer(activity, null);
        for (int i = 0; i < 600 && synthesizer.isSpeaking(); i++) {
            idle(100);
        }
        idle(300);
        view(voicePage() == null ? R.id.btn_voice : R.id.btn_search_voice_f).performClick();
        idle(300);
        VoiceHost.say(words);
        waitFor(() -> voicePage() != null && voicePage().getView().isShown()
                && ("\"" + words + "\"").equals(text(R.id.user_message_text)));
    }

    /** Waits until the page has said this, counting from the start. */
    protected void waitForSpoken(String reply) throws InterruptedException {
        waitFor(() -> ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(log -> log.msg.endsWith("): " + reply)));
    }

    protected int spokenCount() {
        return ShadowLog.getLogsForTag("SpeechSynthesizer").size();
    }

    /** What the page said last. */
    protected String lastSpoken() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SpeechSynthesizer");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.indexOf("): ") + 3);
    }

    protected Fragment voicePage() {
        return activity.getSupportFragmentManager().findFragmentByTag("VoiceFragment");
    }

    protected String text(int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    protected String pref(String key) {
        return SharedPreferenceUtil.getString(RuntimeEnvironment.getApplication(), key, "");
    }

}
