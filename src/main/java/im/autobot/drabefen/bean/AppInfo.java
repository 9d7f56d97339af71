package im.autobot.drabefen.bean;

/**
 * A cell of an icon grid: its name and picture.
 */
public class AppInfo {
    private String name;
    private int iconRes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
