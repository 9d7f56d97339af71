package im.autobot.drabefen.adapter;

/** The layouts of a section of a {@link GroupAdapter}: one for its header, one for its items. */
public class ItemLayoutBuilder {
    int itemLayout;
    int headerLayout;

    public static ItemLayoutBuilder builder() {
        return new ItemLayoutBuilder();
    }

    public ItemLayoutBuilder itemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
        return this;
    }

    public ItemLayoutBuilder headerLayout(int headerLayout) {
        this.headerLayout = headerLayout;
        return this;
    }

    public ItemLayoutBuilder build() {
        return this;
    }
}
