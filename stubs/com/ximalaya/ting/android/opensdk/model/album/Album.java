/* Stand-in for the Ximalaya open SDK's album (see CommonRequest): one album of the catalogue. */
package com.ximalaya.ting.android.opensdk.model.album;

public class Album {
    private final long id;
    private final String albumTitle;
    private final String albumIntro;
    private final String albumScore;
    private final String coverUrl;

    public Album(long id, String albumTitle, String albumIntro, String albumScore, String coverUrl) {
        this.id = id;
        this.albumTitle = albumTitle;
        this.albumIntro = albumIntro;
        this.albumScore = albumScore;
        this.coverUrl = coverUrl;
    }

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public String getAlbumScore() {
        return albumScore;
    }

    public String getCoverUrlMiddle() {
        return coverUrl;
    }

    /**
     * Gives the same URL as getCoverUrlMiddle in this stub, unlike the SDK, which keeps a separate
     * URL for each size.
     */
    public String getCoverUrlLarge() {
        return coverUrl;
    }
}
