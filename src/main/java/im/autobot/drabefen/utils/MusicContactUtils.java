/*
 * Loads audio tracks from MediaStore and phone contacts from the Contacts provider into Music and
 * Contact beans. loadMusic orders rows by title key and fills each Music with ids, names, file
 * path, size, duration, album id and pinyin forms of title, album and artist; it keeps only tracks
 * longer than one minute. Both contact loaders emit one Contact per phone-number row, strip
 * spaces, hyphens and plus signs from the number, and reverse the provider order. The second
 * loader also records the contact id, the photo URI and a false favourite flag.
 */
package im.autobot.drabefen.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.github.promeg.pinyinhelper.Pinyin;

import im.autobot.drabefen.bean.Contact;
import im.autobot.drabefen.bean.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicContactUtils {

    /**
     * Ignores the context and returns a new, empty, mutable list.
     */
    public static List<Music> emptyMusicList(Context context) {
        return new ArrayList<>();
    }
    /**
     * Queries all columns of external audio sorted by TITLE_KEY; each getColumnIndexOrThrow below
     * throws if its column is absent.
     */
    public static List<Music> loadMusic(Context context) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Audio.Media.TITLE_KEY);
        List<Music> musicList = new ArrayList<Music>();
        while (cursor.moveToNext()) {
            Music item = new Music();
            item.setId(cursor.getInt(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
            item.setName(cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
            item.setDisplayName(cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
            item.setAlbum(cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
            item.setArtist(cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
            item.setUrl(cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
            item.setSize(cursor.getInt(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
            item.setDuration(cursor.getInt(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
            item.setCoverId(cursor.getInt(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
            // Converts Chinese characters to pinyin with no separator between syllables and leaves
            // other characters as they are.
            item.setPinyinName(Pinyin.toPinyin(item.getName(), ""));
            item.setPinyinAlbum(Pinyin.toPinyin(item.getAlbum(), ""));
            item.setPinyinAritst(Pinyin.toPinyin(item.getArtist(), ""));
            // The test is strictly greater, so a track of exactly 60,000 ms is dropped and one of
            // 61,000 ms is kept.
            if (item.getDuration() > 60000) {
                musicList.add(item);
            }
        }
        cursor.close();
        return musicList;
    }

    public static List<Contact> loadContacts(Context context) {
        List<Contact> contacts = new ArrayList<Contact>();
        ContentResolver mResolver = context.getContentResolver();
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
        // Queries phone rows rather than contacts, so a contact with two numbers yields two
        // Contact entries with the same name.
        android.database.Cursor phoneCursor = mResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                int PhoneNumberClumn = phoneCursor
                        .getInt(0);
                String name = phoneCursor.getString(2);
                // Formatting characters are removed, so "+12 345-678" becomes "12345678".
                String numString = phoneCursor.getString(1).replace(" ", "").replace("-", "").replace("+", "");
                Contact contact = new Contact();
                contact.setName(name);
                contact.setPhoneNum(numString);
                contacts.add(contact);
            }
            phoneCursor.close();
        }
        // No sort order was requested, so the list is the provider's default order reversed.
        Collections.reverse(contacts);
        System.out.println("===============contacts="+contacts.size());
        return contacts;
    }


    public static List<Contact> loadContactsWithIcons(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        List<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                null,
                null,
                null
        );
        while (cursor.moveToNext()) {

            Contact contact = new Contact();

            // Columns are looked up by literal name. "data1" is the column behind Phone.NUMBER,
            // and all four names are in the projection above.
            Long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
            contact.setContact_id(contactId);

            String number = cursor.getString(cursor.getColumnIndex("data1"));
            String name = cursor.getString(cursor.getColumnIndex("display_name"));
            String photo = cursor.getString(cursor.getColumnIndex("photo_uri"));

            // A missing photo is stored as an empty string, so the icon URL is never null.
            if (photo != null) {
                contact.setIconURL(photo);
            } else {
                contact.setIconURL("");
            }
            contact.setName(name);
            contact.setPhoneNum(number.replace(" ", "").replace("-", "").replace("+", ""));
            contact.setFavourite(false);
            contacts.add(contact);
        }
        cursor.close();
        Collections.reverse(contacts);
        System.out.println("===============contacts=" + contacts.size());
        return contacts;
    }

}
