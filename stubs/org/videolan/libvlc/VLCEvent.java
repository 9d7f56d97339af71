package org.videolan.libvlc;

/**
 * Stand-in for libVLC's VLCEvent (org.videolan.android:libvlc-all): an event of a media or a player. libVLC
 * can't run on the JVM (its constructor loads Android-native libraries), so the player here is a plain renderer.
 */
public abstract class VLCEvent {
    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }

    public interface Listener<T extends VLCEvent> {
        void onEvent(T event);
    }
}
