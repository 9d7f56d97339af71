/* Stand-in for the Ximalaya open SDK's track (see CommonRequest): one episode of an album. */
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.album.Album;

public class Track {
    private final long dataId;
    private final String trackTitle;
    private final String trackIntro;
    private final int duration;
    private final Album album;

    public Track(long dataId, String trackTitle, String trackIntro, int duration, Album album) {
        this.dataId = dataId;
        this.trackTitle = trackTitle;
        this.trackIntro = trackIntro;
        this.duration = duration;
        this.album = album;
    }

    public long getDataId() {
        return dataId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getTrackIntro() {
        return trackIntro;
    }

    /** In seconds. */
    public int getDuration() {
        return duration;
    }

    /**
     * Returns the album's cover here, unlike the SDK's track, which carries its own cover URLs.
     */
    public String getCoverUrlMiddle() {
        return album.getCoverUrlMiddle();
    }

    public Album getAlbum() {
        return album;
    }
}
