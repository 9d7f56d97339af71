package im.autobot.drabefen.bean;

import java.io.Serializable;

/**
 * The logged-in user, kept serialized in the "USER" preferences under "PHONE". A blank phone means
 * nobody is logged in.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    private String phone;
    private String id;
    private String pwd;

    public User(String phone, String id, String pwd) {
        this.phone = phone;
        this.id = id;
        this.pwd = pwd;
    }

    public String getPhone() {
        return phone;
    }

    public String getId() {
        return id;
    }

    public String getPwd() {
        return pwd;
    }
}
