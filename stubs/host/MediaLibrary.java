/*
 * Stand-in for the device's media library (the MediaStore's provider, authority "media"): the tracks
 * the host's user put on the device, each a short audio file with its title, artist, album and length,
 * and the pictures put into it. It answers the audio queries, sorted by the order asked for, and the
 * picture queries, newest first when asked; it holds no album art.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaLibrary extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE_KEY};
    private static final String[] IMAGE_COLUMNS = {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
    private static final List<Object[]> tracks = new ArrayList<>();
    private static final List<Object[]> images = new ArrayList<>();

    /** Forgets every track. */
    public static synchronized void clear() {
        tracks.clear();
        images.clear();
    }

    /** Adds the track in this file; albums get ids in the order they first come. */
    public static synchronized void add(String title, String artist, String album, int durationMs, File file) {
        int albumId = tracks.size() + 1;
        for (Object[] track : tracks) {
            if (track[3].equals(album)) {
                albumId = (Integer) track[8];
            }
        }
        tracks.add(new Object[]{tracks.size() + 1, title, file.getName(), album, artist, file.getPath(),
                (int) file.length(), durationMs, albumId, title.toLowerCase()});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (uri.getPath().contains("/images/media")) {
            String[] columns = projection != null ? projection : IMAGE_COLUMNS;
            MatrixCursor cursor = new MatrixCursor(columns);
            List<Object[]> rows = new ArrayList<>(images);
            if (sortOrder != null && sortOrder.endsWith("DESC")) {
                java.util.Collections.reverse(rows);
            }
            boolean one = uri.getLastPathSegment().matches("\\d+");
            for (Object[] row : rows) {
                if (!one || row[0].equals(ContentUris.parseId(uri))) {
                    MatrixCursor.RowBuilder values = cursor.newRow();
                    for (String column : columns) {
                        values.add(row[List.of(IMAGE_COLUMNS).indexOf(column)]);
                    }
                }
            }
            return cursor;
        }
        // Audio rows carry every column and ignore selection, unlike the MediaStore provider,
        // which returns the projection's columns for matching rows.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        if (!uri.getPath().contains("/audio/media")) {
            return cursor;
        }
        List<Object[]> rows = new ArrayList<>(tracks);
        // Sorts by the text of the first word of sortOrder only, ascending even with DESC, unlike
        // the provider's SQL ordering.
        int sortColumn = sortOrder == null ? -1 : List.of(COLUMNS).indexOf(sortOrder.split(" ")[0]);
        if (sortColumn >= 0) {
            rows.sort(Comparator.comparing(row -> String.valueOf(row[sortColumn])));
        }
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Other URIs give null, where the MediaStore provider would add an audio row.
        if (!uri.getPath().contains("/images/media")) {
            return null;
        }
        long id = images.size() + 1;
        String name = values.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
        File file = new File(new File(System.getProperty("java.io.tmpdir"), "media-library"), id + "-" + name);
        images.add(new Object[]{id, name, file.getPath()});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and returns 0, unlike the provider, which removes matching rows and
        // returns their count.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
