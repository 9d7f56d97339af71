/*
 * Handler base holding its target only through a WeakReference; getReference returns null once the
 * target is collected.
 */
package im.autobot.cheche.camera;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakRefHandler<T> extends Handler {
    private WeakReference<T> reference;

    public WeakRefHandler(T reference) {
        this.reference = new WeakReference<T>(reference);
    }

    public T getReference() {
        return reference.get();
    }
}
