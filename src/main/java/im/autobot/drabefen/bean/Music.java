/*
 * Describes one playable track in a single Serializable bean shared by local, online and streamed
 * sources and by the play history, so which fields are filled depends on where the track came
 * from. Every accessor stores or returns its value unchanged.
 */
package im.autobot.drabefen.bean;

import java.io.Serializable;

/**
 * A track: from the device's media library, an online song, or a stream; also an entry of the play history.
 */
public class Music implements Serializable {
    /**
     * Kept fixed so tracks serialized earlier still read back; changing it breaks that.
     */
    private static final long serialVersionUID = 1L;
    /**
     * id and coverId are numbers while sId and sCoverId hold ids as text; they are separate
     * fields, and setting one leaves the other unchanged.
     */
    private int id;
    private String name;
    private String displayName;
    private String album;
    private String artist;
    /**
     * url and audioUrl are independent; nothing here chooses one over the other.
     */
    private String url;
    private int size;
    private int duration;
    private int coverId;
    /**
     * The pinyin forms are set apart from the names, so they stay null until set and do not follow
     * a later change to the name, album or artist.
     */
    private String pinyinName;
    private String pinyinAlbum;
    private String pinyinArtist;
    private String sId;
    private String sCoverId;
    private String audioUrl;
    /**
     * type and time are free text; no set of allowed values is checked here.
     */
    private String type;
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCoverId() {
        return coverId;
    }

    public void setCoverId(int coverId) {
        this.coverId = coverId;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public String getPinyinAlbum() {
        return pinyinAlbum;
    }

    /**
     * Returns the artist's pinyin, under the accessor name as spelled.
     */
    public String getPinyinAritst() {
        return pinyinArtist;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    public void setPinyinAlbum(String pinyinAlbum) {
        this.pinyinAlbum = pinyinAlbum;
    }

    public void setPinyinAritst(String pinyinArtist) {
        this.pinyinArtist = pinyinArtist;
    }

    public String getsId() {
        return sId;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }

    public String getsCoverId() {
        return sCoverId;
    }

    public void setsCoverId(String sCoverId) {
        this.sCoverId = sCoverId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
