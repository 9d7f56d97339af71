/*
 * Stands in for the phone's contacts and dialer. setUp registers an in-memory contacts provider,
 * inserts four people through the content resolver (two with a one-colour PNG photo), and adds an
 * activity monitor that sees every activity the app starts. On an ACTION_CALL the monitor resets
 * the call state to idle and schedules offHook PICK_UP_MS later on the main looper. offHook
 * broadcasts the off-hook state and sets the telephony call state in a later task, so both happen
 * only as the test advances the main looper.
 */
package im.autobot.drabefen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.TelephonyManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The phone's part of the host: its contacts provider, holding the people the user made, and its
 * dialer, which takes the line (off-hook) {@link #PICK_UP_MS} after the app asks it to call.
 */
public class PhoneHost {
    /**
     * Milliseconds on the main looper's clock: a test must idle the looper at least this long
     * after the call before the line is taken.
     */
    public static final long PICK_UP_MS = 3000;

    /** Fills the contacts and answers calls; the start and the tests call it before the app runs. */
    public static void setUp() throws IOException {
        // Phone.CONTENT_URI lies under this authority, so the inserts below land in this Contacts
        // instance.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        addContact("Anna Berger", "+49 151 2345 6789", new Color(0xE5, 0x39, 0x35));
        addContact("Ben Okafor", "0176-555-0101", null);
        addContact("Chen Wei", "138 0013 8000", new Color(0x43, 0xA0, 0x47));
        addContact("Dora Lind", "0171 5550 123", null);
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (Intent.ACTION_CALL.equals(intent.getAction())) {
                    // For a tel: URI the scheme-specific part is the dialled number.
                    System.out.println("host: the phone dials " + intent.getData().getSchemeSpecificPart());
                    // the line is free again: the last call is over
                    callState(TelephonyManager.CALL_STATE_IDLE);
                    new Handler(Looper.getMainLooper()).postDelayed(PhoneHost::offHook, PICK_UP_MS);
                }
                // Returning null gives no canned result, so the start goes on as it would without
                // the monitor.
                return null;
            }
        });
    }

    /** A person the user keeps, with a photo of one colour when given one. */
    public static void addContact(String name, String number, Color photo) throws IOException {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        if (photo != null) {
            // The photo is a 96 x 96 square filled wholly with the given colour, stored as PNG
            // bytes under Photo.PHOTO.
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(photo);
            g.fillRect(0, 0, 96, 96);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            values.put(Photo.PHOTO, png.toByteArray());
        }
        // The resolver routes this to Contacts.insert, which turns the bytes into a readable photo
        // URI.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /** The line is taken: the phone tells whoever listens for its state, then the state changes. */
    public static void offHook() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        // The call state changes in a separate main-looper task posted after the broadcast is
        // sent, not at once.
        new Handler(Looper.getMainLooper()).post(() -> callState(TelephonyManager.CALL_STATE_OFFHOOK));
    }

    private static void callState(int state) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setCallState(state);
    }

    /** The contacts provider: one row per phone number; photos are read as streams. */
    public static class Contacts extends ContentProvider {
        /**
         * Rows in insertion order; a row's position plus one is its contact id.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids count from 1; since delete removes nothing, the list only grows and ids never
            // repeat.
            long id = rows.size() + 1;
            // A copy, so adding the id and photo URI leaves the caller's values as they were.
            ContentValues row = new ContentValues(values);
            row.put(Phone.CONTACT_ID, id);
            byte[] photo = values.getAsByteArray(Photo.PHOTO);
            if (photo != null) {
                // Each photo gets display_photo/<id>; the supplier makes a fresh stream over the
                // same bytes every time the URI is opened.
                Uri photoUri = Uri.parse("content://com.android.contacts/display_photo/" + id);
                row.put(Phone.PHOTO_URI, photoUri.toString());
                shadowOf(getContext().getContentResolver())
                        .registerInputStreamSupplier(photoUri, () -> new ByteArrayInputStream(photo));
            }
            rows.add(row);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // URI, selection and sort order are ignored: every query returns all rows in insertion
            // order, with just the projection's columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column the row lacks, such as the photo URI of a contact without a photo,
                    // comes back null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Nothing is ever removed or changed; both delete and update report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
