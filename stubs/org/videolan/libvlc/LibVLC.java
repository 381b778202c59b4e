/*
 * Stand-in for libVLC's LibVLC (org.videolan.android:libvlc-all), whose native libraries are
 * built for Android and can't load on the JVM. It only keeps its context and options, and whether
 * it has been released.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    final Context context;
    final List<String> options;
    private boolean released;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Unlike libVLC, no retain count is kept; one call releases.
     */
    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
