package im.autobot.drabefen.bean;

/**
 * The recent calls, oldest first, stored whole under "PHONE"/"RECENT".
 */
public class RecentContact extends Contacts {
    private static final long serialVersionUID = 1L;
}
