/*
 * Wraps a libVLC player in a view. play builds a fresh LibVLC and MediaPlayer for each url; the
 * player's events set a flag shared by all instances, and a Playing event posts a message to the
 * handler given by setHandler. onDraw draws only a black background and a text line with that
 * state and the url. pause, resume and stop act on the current player, and release frees it; set
 * the handler before play so the start is not missed.
 */
package im.autobot.cheche.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

/**
 * The video view: plays a stream (live rtsp/http or a clip) with libVLC and tells its handler, with arg1 1003,
 * when playback has started.
 */
public class VideoViewer extends View {
    public static final int MSG_VIDEOVIEWER_START = 1003;

    /**
     * Static, so it holds the last event from any VideoViewer, and isPlaying can answer without an
     * instance.
     */
    private static boolean playing;

    private final Paint paint = new Paint();
    private Handler handler;
    private LibVLC libVLC;
    private MediaPlayer mediaPlayer;
    private String url;

    public VideoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Plays url; hardwareDecoding turns the decoder's hardware acceleration on, networkCaching is the
     * stream buffer in ms.
     */
    public void play(String url, boolean hardwareDecoding, int networkCaching) {
        // Frees the previous player and LibVLC first, so repeated play calls do not leave old
        // players running.
        release();
        this.url = url;
        ArrayList<String> options = new ArrayList<>();
        // For example, networkCaching 300 with hardwareDecoding false gives --network-caching=300
        // and --avcodec-hw=none.
        options.add("--network-caching=" + networkCaching);
        options.add(hardwareDecoding ? "--avcodec-hw=any" : "--avcodec-hw=none");
        libVLC = new LibVLC(getContext(), options);
        mediaPlayer = new MediaPlayer(libVLC);
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    case MediaPlayer.Event.Playing:
                        playing = true;
                        if (handler != null) {
                            Message msg = handler.obtainMessage();
                            // The code travels in arg1, not in what, so the handler must test arg1
                            // against MSG_VIDEOVIEWER_START.
                            msg.arg1 = MSG_VIDEOVIEWER_START;
                            handler.sendMessage(msg);
                        }
                        break;
                    case MediaPlayer.Event.Paused:
                    case MediaPlayer.Event.Stopped:
                    case MediaPlayer.Event.EndReached:
                    case MediaPlayer.Event.EncounteredError:
                        playing = false;
                        break;
                }
                // Redraws on every event, so the status text follows the flag.
                invalidate();
            }
        });
        Media media = new Media(libVLC, Uri.parse(url));
        media.addOption(":network-caching=" + networkCaching);
        mediaPlayer.setMedia(media);
        media.release();
        mediaPlayer.play();
    }

    public void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.play();
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        // Cleared here as well as by the Stopped event, so isPlaying turns false at once.
        playing = false;
    }

    /** Stops and frees the player; may be called again. */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (libVLC != null) {
            libVLC.release();
            libVLC = null;
        }
        playing = false;
    }

    public static boolean isPlaying() {
        return playing;
    }

    /** The clip's length in ms: 0 for a live stream, -1 while it is not known. */
    public long getTotalTime() {
        // -1 when no player exists; otherwise it is whatever length the player reports.
        return mediaPlayer == null ? -1 : mediaPlayer.getLength();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (url != null) {
            // Drawn at x 16, y 40 with the 24-pixel white paint set up in the constructor.
            canvas.drawText((playing ? "playing " : "stopped ") + url, 16, 40, paint);
        }
    }
}
