/*
 * Wraps the contact list in one Serializable object so it is written and read back whole; the list
 * starts empty, not null.
 */
package im.autobot.drabefen.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The favourite contacts, stored whole under "PHONE"/"CONTACTS".
 */
public class Contacts implements Serializable {
    private static final long serialVersionUID = 1L;
    private ArrayList<Contact> contacts = new ArrayList<>();

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }
}
