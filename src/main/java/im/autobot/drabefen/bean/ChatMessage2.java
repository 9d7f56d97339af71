package im.autobot.drabefen.bean;

/**
 * The language-understanding server's reply: the action, its value (a name, a number, "next"/"prev", or
 * JSON for places, routes and weather), the value's pinyin where the server gives it, and the previous
 * intent for a follow-up ("button_") action.
 */
public class ChatMessage2 {
    private final String action;
    private String content;
    private String pinyin;
    private final ChatMessage2 previous;

    public ChatMessage2(String action, String value, ChatMessage2 lastIntent) {
        this.action = action;
        this.content = value;
        this.previous = lastIntent;
    }

    public String getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getValue() {
        return content;
    }

    /** The number of a follow-up that picks the n-th item (from 1). */
    public String getIndex() {
        return content;
    }

    /** The action a follow-up belongs to, e.g. button_set_to_home. */
    public String getPlace() {
        return action;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /** The value in pinyin, as names are matched. */
    public String getKeyword() {
        return pinyin;
    }

    public String getExtra() {
        return pinyin;
    }

    public String getDetail() {
        return pinyin;
    }

    public ChatMessage2 getPrevious() {
        return previous;
    }
}
