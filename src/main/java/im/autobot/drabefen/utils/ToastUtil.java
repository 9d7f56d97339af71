/*
 * Shows short or long toasts through one static Toast that is created on first use. Later calls
 * reuse it with new text and a new duration.
 */
package im.autobot.drabefen.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    public static void showShortToast(Context context, String text) {
        if (toast == null) {
            // The first caller's Context stays held by the static Toast; Contexts passed later are
            // not used.
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showLongToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

}
