package im.autobot.drabefen.bean;

import java.io.Serializable;

/** A song on the web: the music charts and the song search give them; the player plays them as "items". */
public class OnlineMusic implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String artist;
    private String songUrl;
    private String coverUrl;
    /** In seconds. */
    private int duration;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
