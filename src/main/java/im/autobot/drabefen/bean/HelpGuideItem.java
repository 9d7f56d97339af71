/*
 * Holds one help-guide row as five separate strings, set and read unchanged; any left unset stays
 * null.
 */
package im.autobot.drabefen.bean;

/**
 * One row of the help guide: a title, the source line under it and up to three example phrases.
 */
public class HelpGuideItem {
    private String title;
    private String source;
    /**
     * The example phrases are three fields rather than a list, so a row holds at most three, and
     * unused ones stay null.
     */
    private String firstDetail;
    private String secondDetail;
    private String thirdDetail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFirstDetail() {
        return firstDetail;
    }

    public void setFirstDetail(String firstDetail) {
        this.firstDetail = firstDetail;
    }

    public String getSecondDetail() {
        return secondDetail;
    }

    public void setSecondDetail(String secondDetail) {
        this.secondDetail = secondDetail;
    }

    public String getThirdDetail() {
        return thirdDetail;
    }

    public void setThirdDetail(String thirdDetail) {
        this.thirdDetail = thirdDetail;
    }
}
