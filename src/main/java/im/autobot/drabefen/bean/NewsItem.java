/*
 * Holds one news story as a Serializable bean: details from the news service, some of them written
 * only, plus the audio address and length used to play it.
 */
package im.autobot.drabefen.bean;

import java.io.Serializable;

/** A spoken news story: shown in the voice page's lists, played by the player as a "song". */
public class NewsItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String newsId;
    private String catalogId;
    private String catalogName;
    private String title;
    private String summary;
    private String tags;
    private String sourceName;
    /**
     * Starts as the empty string rather than null, so it can be appended to the source name
     * without a null check; nothing here changes it.
     */
    private String sourceSuffix = "";
    private String time;
    private String coverUrl;
    private String number;
    private String audio;
    /** In seconds. */
    private int duration;

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getSourceName() {
        return sourceName;
    }

    /**
     * setSource, setHumanTime and setImage fill sourceName, time and coverUrl, so each setter's
     * name differs from its getter's.
     */
    public void setSource(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceSuffix() {
        return sourceSuffix;
    }

    public String getTime() {
        return time;
    }

    /**
     * The time text is stored as given; nothing here parses or formats it.
     */
    public void setHumanTime(String time) {
        this.time = time;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setImage(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getNumber() {
        return number;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Stored as given; a story of 2 min 30 s is 150.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
