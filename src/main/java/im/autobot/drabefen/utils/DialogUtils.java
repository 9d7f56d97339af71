/*
 * Static helpers with no shared state: a progress dialog shown on creation and closed by
 * dismissDialog, a two-pass box blur for bitmaps, a connectivity check, recursive emptying of both
 * cache folders, and the device's Android id.
 */
package im.autobot.drabefen.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * Loading dialogs, cover blurring and the small checks the screens share.
 */
public class DialogUtils {

    /** Shows a loading dialog with the given message and returns it, already showing. */
    public static Dialog showLoadingDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back cancels it, but a touch outside does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // Does nothing for null or an already hidden dialog, so it can be called from any path.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** A blurred copy of the bitmap: a box blur of the given radius, in both directions. */
    public static Bitmap blur(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // A horizontal pass then a vertical pass gives about the same result as averaging a square
        // of (2r+1) pixels a side, at much lower cost.
        int[] pass = boxBlur(pixels, width, height, radius, true);
        pass = boxBlur(pass, width, height, radius, false);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pass, 0, width, 0, 0, width, height);
        return result;
    }

    private static int[] boxBlur(int[] in, int width, int height, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts the pixels actually taken, so
                // edge pixels average fewer neighbours: with radius 2, pixel 0 averages pixels 0
                // to 2.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps alpha in 0 to 255; a signed shift would make it
                    // negative for opaque pixels.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Each channel's integer mean, truncated, is packed back in ARGB order.
                out[horizontal ? line * width + i : i * width + line] =
                        (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    /** Whether a network is connected. */
    public static boolean isAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Deletes what the app keeps in its cache folders. */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        // A missing external cache, or a folder that cannot be listed, gives null and is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A folder's contents go first, since delete fails on a folder that is not empty;
                // the two cache folders themselves are kept.
                deleteContents(file);
            }
            file.delete();
        }
    }

    /** The id the app's requests are sent from: this device's id. */
    public static String getUserId(Context context) {
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }
}
