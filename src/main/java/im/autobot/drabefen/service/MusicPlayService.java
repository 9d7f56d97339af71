/*
 * Runs one MediaPlayer and the Ximalaya player manager inside a bindable service, and starting
 * either one pauses the other so only one sounds at a time. Media playback goes through
 * prepareSource: it turns an index of the current source into a path and prepares it
 * asynchronously. onPrepared then starts it, records the history and notifies the listener, while
 * completion moves on to the next entry and errors stop playback and notify. playbackType decides
 * whether next, previous and resume go to the media player or to the manager. sourceType and the
 * three indices pick which media list is meant.
 */
package im.autobot.drabefen.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import im.autobot.drabefen.bean.Music;
import im.autobot.drabefen.bean.NewsItem;
import im.autobot.drabefen.bean.OnlineMusic;
import im.autobot.drabefen.utils.MusicContactUtils;
import im.autobot.drabefen.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The background player. Its media player plays one of three kinds of source: the local music of the
 * media library (0), songs such as news stories (1) or online items (2); the Ximalaya player plays
 * album tracks and live radios. Each change of state is broadcast as "MUSIC_STATUS" (boolean extra
 * "status": whether anything plays), and what starts playing goes into the play history
 * (PLAY_HISTORY/MUSIC) that the push panel shows.
 */
public class MusicPlayService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final int SOURCE_MUSIC = 0;
    public static final int SOURCE_SONG = 1;
    public static final int SOURCE_ITEM = 2;
    /** What plays: the media player, a Ximalaya track list or a Ximalaya radio. */
    public static final int PLAYBACK_MEDIA = 1;
    public static final int PLAYBACK_TRACK = 2;
    public static final int PLAYBACK_RADIO = 3;
    public static final int STATE_PREPARING = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_STOPPED = 3;
    /** Entries the play history keeps. */
    public static final int HISTORY_SIZE = 9;

    /**
     * Returned from onBind; clients cast it and call getService to reach this instance directly.
     */
    private final MusicBinder binder = new MusicBinder();
    private MediaPlayer mediaPlayer;
    private XmPlayerManager playerManager;
    private AudioManager audioManager;
    private List<Music> musicList = new ArrayList<>();
    private List<?> songs = new ArrayList<>();
    private List<?> items = new ArrayList<>();
    private List<Track> tracks = new ArrayList<>();
    private List<Radio> radios = new ArrayList<>();
    /**
     * Each media source keeps its own position, so switching the source type and back returns to
     * where that list was; prepareSource writes the wrapped index here.
     */
    private int musicIndex;
    private int songIndex;
    private int itemIndex;
    private int radioIndex;
    private int sourceType = SOURCE_MUSIC;
    private int playbackType = PLAYBACK_MEDIA;
    /**
     * Describes the media player only; Ximalaya playback is read from the manager itself, as
     * isAnyPlaying does.
     */
    private int playState = STATE_STOPPED;
    private MusicPreparedListener preparedListener;
    private PlaybackErrorListener errorListener;

    public class MusicBinder extends Binder {
        public MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }

    public interface MusicPreparedListener {
        void onMusicPrepared();
    }

    public interface PlaybackErrorListener {
        void onPlayError();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The listeners are set once here, and this one player is reused for every entry, reset
        // before each new path in prepareSource.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        playerManager = XmPlayerManager.getInstance(this);
        playerManager.init();
        // The local library is read once, at creation; tracks added later are not in musicList
        // until the service is created again.
        musicList = MusicContactUtils.loadMusic(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so the system recreates the service after killing it; the intent carries no
        // commands.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The media player is released for good, while the Ximalaya manager is only paused.
        mediaPlayer.release();
        playerManager.pause();
        super.onDestroy();
    }

    public void setOnMusicPreListener(MusicPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(PlaybackErrorListener listener) {
        errorListener = listener;
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public XmPlayerManager getPlayerManager() {
        return playerManager;
    }

    /** Plays the local track with this media-library id; an id it does not hold is ignored. */
    public void playMusicById(int id) {
        // A linear search by media-library id; the first match wins, and with no match nothing
        // changes, not even the source type.
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i).getId() == id) {
                sourceType = SOURCE_MUSIC;
                prepareSource(i);
                return;
            }
        }
    }

    /** Makes these songs (news stories) the source, stopping what plays; prepareSource starts one. */
    public void playSongs(List<?> songs, int index) {
        // Both players are paused so nothing keeps sounding while the caller picks which song to
        // prepare; the index is stored, but prepareSource takes its own.
        pauseMedia();
        playerManager.pause();
        this.songs = songs;
        songIndex = index;
        sourceType = SOURCE_SONG;
    }

    /** Makes these online items the source, stopping what plays; prepareSource starts one. */
    public void playItems(List<?> items, int index) {
        pauseMedia();
        playerManager.pause();
        this.items = items;
        itemIndex = index;
        sourceType = SOURCE_ITEM;
    }

    /**
     * Starts the entry at index of the current source on the media player; an index past either end
     * wraps round.
     */
    public void prepareSource(int index) {
        // The list is chosen by sourceType, so playSongs, playItems or playMusicById must have set
        // it first; songs must hold NewsItem and items OnlineMusic, as the casts below assume.
        List<?> source = sourceType == SOURCE_MUSIC ? musicList : sourceType == SOURCE_SONG ? songs : items;
        if (source.isEmpty()) {
            return;
        }
        // Wraps in both directions so next and previous need no bounds checks: with 5 entries, -1
        // becomes (-1 + 5) % 5 = 4, and 5 becomes 0.
        index = (index % source.size() + source.size()) % source.size();
        String path;
        if (sourceType == SOURCE_MUSIC) {
            musicIndex = index;
            path = musicList.get(index).getUrl();
        } else if (sourceType == SOURCE_SONG) {
            songIndex = index;
            path = ((NewsItem) songs.get(index)).getAudio();
        } else {
            itemIndex = index;
            path = ((OnlineMusic) items.get(index)).getSongUrl();
        }
        // The Ximalaya player is paused so the two never sound together.
        playerManager.pause();
        playbackType = PLAYBACK_MEDIA;
        // onPrepared checks for PREPARING, so anything that changes the state or the playback type
        // before preparation ends makes that callback do nothing.
        playState = STATE_PREPARING;
        try {
            // reset returns the reused player to its idle state, the only state in which
            // setDataSource is allowed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w("MusicPlayService", "cannot play " + path + ": " + e);
            // A path that cannot be set is reported the same way as a playback error: stopped
            // state, a broadcast and the error listener.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        // Sent while the entry is still preparing, so it reports the media player as not yet
        // playing; onPrepared sends the next status.
        broadcastStatus();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Drops a preparation that ended after playback moved to a track list or radio, or after
        // pauseMedia or an error changed the state, so a late callback cannot restart old audio.
        if (playbackType != PLAYBACK_MEDIA || playState != STATE_PREPARING) {
            return;
        }
        player.start();
        playState = STATE_PLAYING;
        // History is written only once the entry really starts, so entries that fail to prepare
        // are not recorded.
        saveHistory();
        broadcastStatus();
        if (preparedListener != null) {
            preparedListener.onMusicPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // An entry that ends on its own advances to the next entry of the same list, wrapping
        // after the last.
        playNext(true);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        playState = STATE_STOPPED;
        broadcastStatus();
        if (errorListener != null) {
            errorListener.onPlayError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, which would jump to the next entry.
        return true;
    }

    /** The next entry of what plays, after the last the first; auto when a track ended or by voice. */
    public void playNext(boolean auto) {
        if (playbackType == PLAYBACK_TRACK) {
            playerManager.playNext();
            broadcastStatus();
        } else if (playbackType == PLAYBACK_RADIO) {
            // Wrapped here because playRadio does not wrap: with 3 radios, index 2 goes to (2 + 1)
            // % 3 = 0.
            playRadio(radios, null, -1, (radioIndex + 1) % radios.size());
        } else {
            prepareSource(currentIndex() + 1);
        }
    }

    /** The entry before, before the first the last. */
    public void playPrevious() {
        if (playbackType == PLAYBACK_TRACK) {
            playerManager.playPre();
            broadcastStatus();
        } else if (playbackType == PLAYBACK_RADIO) {
            // Adding the size keeps the value non-negative: with 3 radios, index 0 goes to (0 + 3
            // - 1) % 3 = 2.
            playRadio(radios, null, -1, (radioIndex + radios.size() - 1) % radios.size());
        } else {
            prepareSource(currentIndex() - 1);
        }
    }

    private int currentIndex() {
        // The position in whichever media list sourceType names; playNext and playPrevious step
        // from it.
        return sourceType == SOURCE_MUSIC ? musicIndex : sourceType == SOURCE_SONG ? songIndex : itemIndex;
    }

    public void playTrackList(List<Track> tracks, int index) {
        pauseMedia();
        this.tracks = tracks;
        // From here on, next, previous and resume go to the Ximalaya manager until prepareSource
        // sets media playback again.
        playbackType = PLAYBACK_TRACK;
        playerManager.playList(tracks, index);
        // The history entry is built from the manager's current index into this list, so the list
        // must be stored before this call.
        saveHistory();
        broadcastStatus();
    }

    /** Plays the radio at position of radios (the radio and channel given are those of that position). */
    public void playRadio(List<Radio> radios, Radio radio, int channel, int position) {
        pauseMedia();
        // The list is kept so next and previous can step through it; position must lie within
        // radios.
        this.radios = radios;
        radioIndex = position;
        playbackType = PLAYBACK_RADIO;
        playerManager.playRadio(radios.get(position));
        broadcastStatus();
    }

    private void pauseMedia() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Stopped rather than paused, even when nothing was playing, so resume will not restart
        // this entry and a pending onPrepared is dropped.
        playState = STATE_STOPPED;
    }

    public boolean isAnyPlaying() {
        return mediaPlayer.isPlaying() || playerManager.isPlaying();
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Only a sounding media player becomes PAUSED; an entry still preparing keeps
            // PREPARING and will still start when it is ready.
            playState = STATE_PAUSED;
        }
        playerManager.pause();
        broadcastStatus();
    }

    public void resume() {
        // Any Ximalaya playback is resumed through the manager; media resumes only from PAUSED, so
        // a stopped or failed entry stays silent.
        if (playbackType != PLAYBACK_MEDIA) {
            playerManager.play();
        } else if (playState == STATE_PAUSED) {
            mediaPlayer.start();
            playState = STATE_PLAYING;
        }
        broadcastStatus();
    }

    /** 0 preparing, 1 paused, 2 playing, 3 stopped (nothing chosen, or it failed). */
    public int getPlayState() {
        return playState;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getPlaybackType() {
        return playbackType;
    }

    public Music getCurrentMusic() {
        // Bounds-checked so an index left over from a longer list, or an empty library, gives null
        // instead of an exception.
        return musicIndex < musicList.size() ? musicList.get(musicIndex) : null;
    }

    public NewsItem getCurrentSong() {
        return songIndex < songs.size() ? (NewsItem) songs.get(songIndex) : null;
    }

    public OnlineMusic getCurrentItem() {
        return itemIndex < items.size() ? (OnlineMusic) items.get(itemIndex) : null;
    }

    public int getSongIndex() {
        return songIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public Track getCurrentTrack() {
        int index = playerManager.getCurrentIndex();
        // The manager's index can be negative when it has no current track, hence the lower bound
        // too.
        return index >= 0 && index < tracks.size() ? tracks.get(index) : null;
    }

    public Radio getCurrentRadio() {
        return radioIndex < radios.size() ? radios.get(radioIndex) : null;
    }

    public int getRadioIndex() {
        return radioIndex;
    }

    /** In ms. */
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /** How far the media player is through its entry, 0 to 1. */
    public float getProgress() {
        int duration = mediaPlayer.getDuration();
        // A duration of 0 or less means none is known and gives 0 instead of dividing by it;
        // 50,000 ms into 200,000 gives 0.25.
        return duration > 0 ? (float) mediaPlayer.getCurrentPosition() / duration : 0;
    }

    public void broadcastStatus() {
        // Receivers learn only whether either player is sounding, not which one or whether it is
        // preparing.
        sendBroadcast(new Intent("MUSIC_STATUS").putExtra("status", isAnyPlaying()));
    }

    public void volumeUp() {
        // Moves the music stream one step and shows the system volume panel.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                AudioManager.FLAG_SHOW_UI);
    }

    public void volumeDown() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
    }

    /** 0: no sound; 1: the loudest. */
    public void setMuted(int loudness) {
        // Any value other than 0 sets the stream to its maximum, not to a proportional level.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                loudness == 0 ? 0 : audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Puts what just started at the head of the play history: a local track (LOCAL, its id), an online
     * item (STREAM, its address) or a Ximalaya track (track, its album's id).
     */
    private void saveHistory() {
        // sId and sCoverId stay empty unless the entry is a local track.
        Music entry = new Music();
        entry.setsId("");
        entry.setsCoverId("");
        // Checked before sourceType, which keeps its last media value while Ximalaya plays; songs
        // fall through to the last branch and are not recorded.
        if (playbackType == PLAYBACK_TRACK) {
            Track track = getCurrentTrack();
            entry.setName(track.getTrackTitle());
            entry.setArtist(track.getAlbum().getAlbumTitle());
            entry.setUrl(track.getCoverUrlMiddle());
            // For tracks, the audio field holds the album id rather than a playable address.
            entry.setAudioUrl(String.valueOf(track.getAlbum().getId()));
            entry.setTime(String.valueOf(track.getDuration()));
            entry.setType("track");
        } else if (sourceType == SOURCE_MUSIC) {
            Music music = getCurrentMusic();
            entry.setName(music.getName());
            entry.setArtist(music.getArtist());
            entry.setUrl(music.getUrl());
            entry.setsId(String.valueOf(music.getId()));
            entry.setsCoverId(String.valueOf(music.getCoverId()));
            entry.setAudioUrl(String.valueOf(music.getId()));
            // Divided by 1000 and truncated: 245,600 becomes "245".
            entry.setTime(String.valueOf(music.getDuration() / 1000));
            entry.setType("LOCAL");
        } else if (sourceType == SOURCE_ITEM) {
            OnlineMusic item = getCurrentItem();
            entry.setName(item.getTitle());
            entry.setArtist(item.getArtist());
            entry.setUrl(item.getCoverUrl());
            entry.setAudioUrl(item.getSongUrl());
            entry.setTime(String.valueOf(item.getDuration()));
            entry.setType("STREAM");
        } else {
            return;
        }
        SharedPreferenceUtil.savePlayHistory(this, entry, "PLAY_HISTORY", "MUSIC", HISTORY_SIZE);
    }
}
