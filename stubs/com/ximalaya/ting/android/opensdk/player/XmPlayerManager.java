/*
 * Stand-in for the Ximalaya open SDK's player (a player service of the SDK that is not served here): a
 * plain player that keeps its play list, the index in it, the play mode and whether it plays. Playing
 * is reported in the log; no sound is made.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.util.Log;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;

import java.util.ArrayList;
import java.util.List;

public class XmPlayerManager {
    private static XmPlayerManager instance;
    private final List<IConnectListener> connectListeners = new ArrayList<>();
    private final List<Object> playList = new ArrayList<>();
    private XmPlayListControl.PlayMode playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
    private int currentIndex = -1;
    private boolean playing;
    private boolean connected;

    public interface IConnectListener {
        void onConnected();
    }

    /**
     * The context is ignored here, unlike the SDK, which uses it to reach its player service.
     */
    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager();
        }
        return instance;
    }

    /** Connects to the player; the listeners registered so far hear of it. */
    public void init() {
        // Connecting happens at once and calls the listeners before init returns, unlike the SDK,
        // which binds its service and reports later.
        if (!connected) {
            connected = true;
            for (IConnectListener listener : new ArrayList<>(connectListeners)) {
                listener.onConnected();
            }
        }
    }

    public void addOnConnectedListerner(IConnectListener listener) {
        connectListeners.add(listener);
    }

    public void removeOnConnectedListerner(IConnectListener listener) {
        connectListeners.remove(listener);
    }

    public void setPlayMode(XmPlayListControl.PlayMode mode) {
        playMode = mode;
    }

    public void playList(List<Track> tracks, int index) {
        playList.clear();
        playList.addAll(tracks);
        play(index);
    }

    public void playRadio(Radio radio) {
        playList.clear();
        playList.add(radio);
        play(0);
    }

    public void play(int index) {
        if (index >= 0 && index < playList.size()) {
            currentIndex = index;
            play();
        }
    }

    public void play() {
        if (currentIndex >= 0) {
            playing = true;
            Log.i("XmPlayerManager", "playing " + describe(playList.get(currentIndex)));
        }
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void playNext() {
        if (currentIndex + 1 < playList.size()) {
            play(currentIndex + 1);
        } else if (playMode == XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP) {
            play(0);
        }
    }

    public void playPre() {
        if (currentIndex > 0) {
            play(currentIndex - 1);
        } else if (playMode == XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP) {
            play(playList.size() - 1);
        }
    }

    private static String describe(Object item) {
        return item instanceof Track ? "track " + ((Track) item).getTrackTitle()
                : "radio " + ((Radio) item).getRadioName();
    }
}
