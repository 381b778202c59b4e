/*
 * Stand-in for libVLC's VLCVideoLayout (see LibVLC.java): a plain FrameLayout.
 */
package org.videolan.libvlc.util;

import android.content.Context;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    /**
     * libVLC also offers AttributeSet constructors for XML inflation.
     */
    public VLCVideoLayout(Context context) {
        super(context);
    }
}
