package im.autobot.drabefen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The phone's picture gallery: pictures the user has are in the media store, and its picker, asked
 * for an image (ACTION_PICK on the media store's images), hands back the newest picture's URI.
 */
public class Gallery {

    /** Puts a picture into the media store, its file where the store keeps it. */
    public static Uri add(ContentResolver resolver, String name, InputStream picture) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            Files.createDirectories(Paths.get(cursor.getString(0)).getParent());
            Files.copy(picture, Paths.get(cursor.getString(0)), StandardCopyOption.REPLACE_EXISTING);
        }
        return uri;
    }

    /** Answers the activity's pick request; false if the gallery is not the one asked. */
    public static boolean pick(Activity activity, Intent request) {
        if (!Intent.ACTION_PICK.equals(request.getAction())
                || !MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(request.getData())) {
            return false;
        }
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME}, null, null,
                MediaStore.Images.Media._ID + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            System.out.println("host: gallery picked " + cursor.getString(1));
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
            return true;
        }
    }
}
