package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

/**
 * Stand-in for libVLC's MediaPlayer (org.videolan.android:libvlc-all), a plain renderer: play() opens the media
 * on a thread of its own and reports Playing (or EncounteredError) on the main thread; the play time then runs
 * with the clock, can be set (seek), paused and resumed, and a clip ends at its duration.
 */
public class MediaPlayer {
    public static class Event extends VLCEvent {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public Event(int type) {
            super(type);
        }
    }

    public interface EventListener extends VLCEvent.Listener<MediaPlayer.Event> {
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private Media media;
    private EventListener listener;
    private boolean playing;
    private long length = -1;
    private long position;
    private long startedAt;
    private int generation;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void play() {
        if (length >= 0) {
            resume();
            return;
        }
        final Media opening = media;
        final int current = ++generation;
        opening.setState(Media.State.Opening);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long opened = opening.open();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current != generation) {
                                return;
                            }
                            length = opened;
                            position = 0;
                            opening.setDuration(opened);
                            resume();
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (current == generation) {
                                opening.setState(Media.State.Error);
                                fire(Event.EncounteredError);
                            }
                        }
                    });
                }
            }
        }, "vlc-renderer").start();
    }

    private void resume() {
        if (playing) {
            return;
        }
        if (length > 0 && position >= length) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        media.setState(Media.State.Playing);
        fire(Event.Playing);
    }

    public void pause() {
        if (playing) {
            position = getTime();
            playing = false;
            media.setState(Media.State.Paused);
            fire(Event.Paused);
        }
    }

    public void stop() {
        generation++;
        playing = false;
        length = -1;
        position = 0;
        if (media != null) {
            media.setState(Media.State.Stopped);
        }
        fire(Event.Stopped);
    }

    public void release() {
        generation++;
        playing = false;
        listener = null;
    }

    public boolean isPlaying() {
        getTime();
        return playing;
    }

    /** The play time in ms. */
    public long getTime() {
        if (!playing) {
            return position;
        }
        long time = position + SystemClock.uptimeMillis() - startedAt;
        if (length > 0 && time >= length) {
            position = length;
            playing = false;
            media.setState(Media.State.Ended);
            fire(Event.EndReached);
            return length;
        }
        return time;
    }

    public void setTime(long time) {
        position = length > 0 ? Math.min(Math.max(time, 0), length) : Math.max(time, 0);
        startedAt = SystemClock.uptimeMillis();
    }

    /** The clip's length in ms; 0 for a live stream, -1 until it is open. */
    public long getLength() {
        return length;
    }

    private void fire(int type) {
        if (listener != null) {
            listener.onEvent(new Event(type));
        }
    }
}
