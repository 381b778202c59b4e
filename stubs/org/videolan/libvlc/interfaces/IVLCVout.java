/*
 * Stand-in for libVLC's video output interface (see LibVLC.java): the view and window size that
 * the player would draw into.
 */
package org.videolan.libvlc.interfaces;

import android.view.TextureView;

/**
 * Declares only four of libVLC's IVLCVout methods.
 */
public interface IVLCVout {
    void setWindowSize(int width, int height);

    boolean areViewsAttached();

    void setVideoView(TextureView view);

    void attachViews();
}
