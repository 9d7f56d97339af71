package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC's LibVLC instance (org.videolan.android:libvlc-all): holds the options it was made with;
 * loads no native library.
 */
public class LibVLC {
    final Context context;
    final List<String> options;

    public LibVLC(Context context, ArrayList<String> options) {
        this.context = context;
        this.options = options;
    }

    public void release() {
    }
}
