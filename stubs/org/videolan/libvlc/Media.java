/*
 * Stand-in for libVLC's Media (see LibVLC.java): a media item that is only its URI.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri uri;

    /**
     * Ignores the LibVLC argument, unlike libVLC.
     */
    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** The player that was handed this media keeps it; a URI holds nothing to free. */
    public void release() {
    }
}
