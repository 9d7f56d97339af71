package im.autobot.drabefen.bean;

import java.util.ArrayList;

/**
 * One message of the voice page: the robot's reply (spoken when it needs to be), a hint, a result list
 * or a card (weather, parking). The voice page's handler queues them.
 */
public class ChatMessage {
    private String title;
    private String sender;
    private String type;
    private String content;
    private String extra;
    private String[] items;
    private int iconRes;
    private boolean needSpeak;
    private boolean finished;
    private Boolean showResult = false;
    private String tip;
    private String speechText;
    private String timeText;
    private ArrayList<?> poiItems;

    public ChatMessage(String sender, String type, String content) {
        this(sender, type, content, false);
    }

    public ChatMessage(String sender, String type, String content, boolean needSpeak) {
        this.sender = sender;
        this.type = type;
        this.content = content;
        this.needSpeak = needSpeak;
    }

    /** A form prompt: the text and its detail. */
    public ChatMessage(String sender, String type, String content, String extra, boolean needSpeak) {
        this(sender, type, content, needSpeak);
        this.extra = extra;
    }

    /** A list of hints. */
    public ChatMessage(String sender, String type, String[] items, boolean needSpeak) {
        this(sender, type, String.join("\n", items), needSpeak);
        this.items = items;
    }

    /** A card: title, its main line, a second line and an icon. */
    public ChatMessage(String title, String sender, String type, String content, String extra, int iconRes,
            boolean needSpeak) {
        this(sender, type, content, extra, needSpeak);
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getSender() {
        return sender;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getText() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public String[] getItems() {
        return items;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isNeedSpeak() {
        return needSpeak;
    }

    public void setNeedSpeak(boolean needSpeak) {
        this.needSpeak = needSpeak;
    }

    public void setSpeakable(boolean speakable) {
        this.needSpeak = speakable;
    }

    /** What is read out: the speech text when one is set, else the content. */
    public String getSpeakContent() {
        return speechText != null ? speechText : content;
    }

    public void setSpeechText(String speechText) {
        this.speechText = speechText;
    }

    /** Finished: after it is spoken the page listens again. */
    public boolean isFinished() {
        return finished;
    }

    public void setFlag(boolean finished) {
        this.finished = finished;
    }

    public Boolean getShowResult() {
        return showResult;
    }

    public void setShowResult(Boolean showResult) {
        this.showResult = showResult;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public ArrayList<?> getPoiItems() {
        return poiItems;
    }

    /** The places of a map search (PoiItem). */
    public void setPoiItems(ArrayList<?> poiItems) {
        this.poiItems = poiItems;
    }
}
