package im.autobot.drabefen.bean;

import java.io.Serializable;

/**
 * A person of the phone's contacts, a favourite or a recent call.
 */
public class Contact implements Serializable {
    private static final long serialVersionUID = 1L;
    private long contact_id;
    private String name;
    private String phoneNum;
    private String location;
    private byte[] avatarBytes;
    private String iconURL;
    private boolean favourite;
    private long last_time;
    private long fav_time;

    public Contact() {
    }

    public Contact(String name, String phoneNum, int avatarRes) {
        this.name = name;
        this.phoneNum = phoneNum;
    }

    public long getContact_id() {
        return contact_id;
    }

    public void setContact_id(long contact_id) {
        this.contact_id = contact_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getLocation() {
        return location;
    }

    public byte[] getAvatarBytes() {
        return avatarBytes;
    }

    public void setAvatarBytes(byte[] avatarBytes) {
        this.avatarBytes = avatarBytes;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public long getLast_time() {
        return last_time;
    }

    public void setLast_time(long last_time) {
        this.last_time = last_time;
    }

    public void setFav_time(long fav_time) {
        this.fav_time = fav_time;
    }
}
