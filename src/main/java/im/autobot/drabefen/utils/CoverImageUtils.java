package im.autobot.drabefen.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import im.autobot.drabefen.R;

import java.io.InputStream;

/** Covers of the tracks in the device's media library. */
public class CoverImageUtils {
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    /**
     * The album art of a track, read from the media library; when it has none, the default cover if
     * allowDefault, else null. small reads it at a quarter of its size, for list rows.
     */
    public static Bitmap getCoverBitmap(Context context, int songId, int albumId, boolean allowDefault,
            boolean small) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = small ? 4 : 1;
        Bitmap cover = null;
        if (albumId > 0) {
            try (InputStream in = context.getContentResolver()
                    .openInputStream(ContentUris.withAppendedId(ALBUM_ART, albumId))) {
                cover = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
                cover = null;
            }
        }
        if (cover == null && allowDefault) {
            cover = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_music_cd_bg, options);
        }
        return cover;
    }
}
