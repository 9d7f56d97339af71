/*
 * Receives speech-synthesis lifecycle events and, once speaking ends, decides what happens next
 * with the chat reply that was spoken. Call configure, or all four setters, before playback
 * starts, because onSpeakBegin and onCompleted use the fragment, handler, controller and reply
 * without checks. When speech starts, the face's mouth animates, other audio playback stops and
 * the main activity switches to voice mode. When speech ends, the mouth stops and, unless the
 * recognizer is already listening, the reply's type, text, extra and finished flag decide the next
 * step. That step can be restarting listening, running a matched action, or posting hint messages
 * through the handler.
 */
package im.autobot.drabefen.fragment.voice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

import im.autobot.drabefen.R;
import im.autobot.drabefen.bean.ChatMessage;
import im.autobot.drabefen.callback.RecognizerActionCallback;
import im.autobot.drabefen.utils.RecongnizerUtils;
import im.autobot.drabefen.utils.audio.AudioHelper;

public class SynthesizerCallback implements SynthesizerListener {

    private Handler handler;
    private VoiceFaceFragment voiceFaceFragment;
    /**
     * The reply currently being spoken. onCompleted reads its type, text, extra and finished flag,
     * and those values pick the follow-up.
     */
    private ChatMessage resultBean;
    private String tag = getClass().getSimpleName();
    // 自动化控制
    private RecognizerActionCallback controller;

    public void setResult(ChatMessage result) {
        this.resultBean = result;
    }

    public void setRecognizerCallback(RecognizerActionCallback controller) {
        this.controller = controller;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setVoiceFaceFragment(VoiceFaceFragment voiceFaceFragment) {
        this.voiceFaceFragment = voiceFaceFragment;
    }

    /**
     * Each setter only assigns a field, so the order of these calls does not matter. A later call
     * to one setter replaces just that collaborator.
     */
    public void configure(VoiceFaceFragment voiceFaceFragment, Handler handler, RecognizerActionCallback controller, ChatMessage result) {
        this.setHandler(handler);
        this.setVoiceFaceFragment(voiceFaceFragment);
        this.setRecognizerCallback(controller);
        this.setResult(result);
    }

    @Override
    public void onSpeakBegin() {
        // The mouth animation started here keeps running until onCompleted calls
        // stopMouthAnimation.
        voiceFaceFragment.startMouthAnimation(-1);
        // Playback from AudioHelper is stopped as speech begins, so the two sources do not play at
        // the same time.
        AudioHelper.getInstance().stop();
        VoiceFaceFragment.mainActivity.enterVoiceMode();
    }

    @Override
    public void onBufferProgress(int i, int i1, int i2, String s) {

    }

    @Override
    public void onSpeakPaused() {

    }

    @Override
    public void onSpeakResumed() {

    }

    @Override
    public void onSpeakProgress(int i, int i1, int i2) {

    }

    @Override
    public void onCompleted(SpeechError error) {
        // The outcome is only logged, at error level in both cases. All the steps below run the
        // same way whether or not error is null.
        if (error == null)
            Log.e(tag, " onCompleted is success");
        else
            Log.e(tag, " onCompleted is fail" + error.getErrorDescription() + error.getErrorCode());

        voiceFaceFragment.stopMouthAnimation();
        // If listening has already started again by the time speech ends, nothing below runs, so
        // no action fires and no extra click is made.
        if (!voiceFaceFragment.getSpeechRecognizer().isListening()) {
            // The type is compared ignoring case, so "Guide" also counts. A "guide" reply goes
            // straight back to listening and never reaches the action controller.
            if (resultBean.getType().equalsIgnoreCase("guide")) {
                // 如果传回来的是引导说话类型，唤醒语音监听
                voiceFaceFragment.listenButton.performClick();
            } else {
                //播放完毕，执行动作
                RecongnizerUtils.RecongizerAction action = RecongnizerUtils.matchAction(resultBean.getText());
                // The reply text is matched to an action and passed to the controller for every
                // reply that is not a guide reply.
                Log.e(tag, "do work" + resultBean.getText());
                this.controller.onAction(action);
                // 打开表单录入，或者完成任务后都要重新唤醒
                if (resultBean.getExtra() != null && resultBean.getExtra().contains("form"))
                    voiceFaceFragment.listenButton.performClick();
                // This check and the form check are independent, so a reply that matches both
                // clicks the listen button twice.
                if (resultBean.isFinished())
                    voiceFaceFragment.listenButton.performClick();
                // These three text checks compare case-insensitively against localized strings.
                // Each match posts a hint ChatMessage with what = msgAdd.
                if (resultBean.getText().equalsIgnoreCase(VoiceFaceFragment.mainActivity.getString(R.string.set_home))) {
                    // obtainMessage takes a Message from the handler's pool with its target
                    // already set, so sendMessage delivers it to that same handler.
                    Message msg = handler.obtainMessage();
                    // The hint is built with sender "robot" and type "hint", and its text is the
                    // localized home hint.
                    ChatMessage tip = new ChatMessage("robot", "hint", VoiceFaceFragment.mainActivity.getString(R.string.voice_hint_home));
                    msg.obj = tip;
                    msg.what = voiceFaceFragment.msgAdd;
                    handler.sendMessage(msg);
                }
                if (resultBean.getText().equalsIgnoreCase(VoiceFaceFragment.mainActivity.getString(R.string.set_office))) {
                    Message msg = handler.obtainMessage();
                    ChatMessage tip = new ChatMessage("robot", "hint", VoiceFaceFragment.mainActivity.getString(R.string.voice_hint_office));
                    msg.obj = tip;
                    msg.what = voiceFaceFragment.msgAdd;
                    handler.sendMessage(msg);
                }
                if (resultBean.getText().equalsIgnoreCase(VoiceFaceFragment.mainActivity.getString(R.string.common_no_skill))) {
                    Message msg = handler.obtainMessage();
                    // This hint carries the localized skill list array, not a single string.
                    ChatMessage tip = new ChatMessage("robot", "hint", VoiceFaceFragment.mainActivity.getResources().getStringArray(R.array.skill_list_item), false);
                    msg.obj = tip;
                    msg.what = voiceFaceFragment.msgAdd;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }
}
