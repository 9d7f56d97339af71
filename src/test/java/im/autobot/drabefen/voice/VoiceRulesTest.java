/*
 * Plain-input tests of the parsers and keyword matching that the voice page relies on.
 * ResultParser turns the recognizer's segmented JSON into a sentence, parseReply turns the
 * server's reply into a ChatMessage2, and matchAction maps the text of a spoken reply to a local
 * action. Nothing here depends on the UI.
 */
package im.autobot.drabefen.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.autobot.drabefen.bean.ChatMessage2;
import im.autobot.drabefen.utils.RecongnizerUtils;
import im.autobot.drabefen.utils.RecongnizerUtils.RecongizerAction;
import im.autobot.drabefen.utils.ResultParser;

/** The rules the voice page rests on: the recognizer's result, the server's reply, the local keyword actions. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {

    @Test
    public void recognizerResultJoinsTheFirstCandidateOfEachSegment() {
        // There are two segments, and the first offers two candidates. Only each segment's first
        // word is kept, giving "play music".
        String json = "{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"play \"},{\"w\":\"pay \"}]},"
                + "{\"cw\":[{\"w\":\"music\"}]}]}";
        assertEquals("play music", ResultParser.parseResult(json));
        // Input that cannot be parsed gives "" rather than null.
        assertEquals("", ResultParser.parseResult("not json"));
    }

    @Test
    public void replyGivesActionValueAndPinyin() {
        // Only the first reply entry is read. value becomes the content and pinyin the keyword,
        // and without last_intent previous stays null.
        ChatMessage2 reply = RecongnizerUtils.parseReply(
                "{\"reply\":[{\"action\":\"call\",\"value\":\"张三\",\"pinyin\":\"ZHANGSAN\"},{\"action\":\"music\"}]}");
        assertEquals("call", reply.getAction());
        assertEquals("张三", reply.getContent());
        assertEquals("ZHANGSAN", reply.getKeyword());
        assertNull(reply.getPrevious());

        // An entry without a value gives "" as content.
        assertEquals("", RecongnizerUtils.parseReply("{\"reply\":[{\"action\":\"play\"}]}").getContent());
        // An empty reply array gives null even when hints are present, and so does a non-JSON
        // body.
        assertNull(RecongnizerUtils.parseReply("{\"reply\":[],\"protent\":[{\"hint\":\"Call Anna\"}]}"));
        assertNull(RecongnizerUtils.parseReply("<html>"));
    }

    @Test
    public void previousIntentIsReadForFollowUpsOnly() {
        // The suffix closes the first reply entry after last_intent, so last_intent sits inside
        // that entry.
        String lastIntent = ",\"last_intent\":[{\"action\":\"navigations\",\"value\":\"airport\"}]}]}";
        ChatMessage2 followUp = RecongnizerUtils.parseReply(
                "{\"reply\":[{\"action\":\"button_navigations\",\"value\":\"2\"" + lastIntent);
        // For a button_ action, the value is taken as an index and last_intent is read as the
        // previous intent.
        assertEquals("2", followUp.getIndex());
        assertEquals("navigations", followUp.getPrevious().getAction());
        assertEquals("airport", followUp.getPrevious().getContent());

        // Other actions ignore last_intent, even when the entry carries it.
        assertNull(RecongnizerUtils.parseReply("{\"reply\":[{\"action\":\"music\",\"value\":\"x\"" + lastIntent)
                .getPrevious());
    }

    @Test
    public void spokenReplyKeywordsGiveLocalActions() {
        assertEquals(RecongizerAction.ACTION_MUSIC_STOP, RecongnizerUtils.matchAction("OK, I will stop the music"));
        assertEquals(RecongizerAction.ACTION_MUSIC_NEXT, RecongnizerUtils.matchAction("播放下一首"));
        assertEquals(RecongizerAction.ACTION_MUSIC_RANDOM, RecongnizerUtils.matchAction("Playing some music"));
        assertEquals(RecongizerAction.ACTION_CLOSE_VOICE, RecongnizerUtils.matchAction("已经操作成功"));
        // A reply with none of the keywords gives ACTION_NOT_RECONGIZER.
        assertEquals(RecongizerAction.ACTION_NOT_RECONGIZER, RecongnizerUtils.matchAction("Hello, what can I do for you?"));
    }
}
