/*
 * Stand-in for libVLC's MediaPlayer (see LibVLC.java). play() opens a TCP connection to the media
 * URI's host and port off the main thread, then reports Event.Playing or Event.EncounteredError to
 * the listener on the main looper. No video is decoded. stop() and release() drop a result still on
 * its way.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import org.videolan.libvlc.interfaces.IVLCVout;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MediaPlayer {
    private static final int RTSP_DEFAULT_PORT = 554;
    private static final int CONNECT_TIMEOUT_MS = 10000;

    public static class Event {
        public static final int Playing = 0x104;
        public static final int EncounteredError = 0x10a;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private Media media;
    private EventListener listener;
    private int playRequest;
    private boolean released;

    /**
     * The LibVLC argument is ignored; libVLC builds its native player from it.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /** No video is drawn, so the ratio has nothing to shape. */
    public void setAspectRatio(String aspectRatio) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void play() {
        if (media == null) {
            return;
        }
        final int request = ++playRequest;
        final Uri uri = media.getUri();
        new Thread(() -> {
            int type = reachable(uri) ? Event.Playing : Event.EncounteredError;
            mainHandler.post(() -> {
                if (request == playRequest && listener != null) {
                    listener.onEvent(new Event(type));
                }
            });
        }).start();
    }

    /**
     * No Event.Stopped follows, unlike in libVLC; the call only outdates a pending play result.
     */
    public void stop() {
        playRequest++;
    }

    public void release() {
        playRequest++;
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    private static boolean reachable(Uri uri) {
        int port = uri.getPort() == -1 ? RTSP_DEFAULT_PORT : uri.getPort();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT_MS);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static class Vout implements IVLCVout {
        private TextureView view;
        private boolean attached;

        /**
         * Ignored here, while libVLC hands the size to its video output.
         */
        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        @Override
        public void setVideoView(TextureView view) {
            this.view = view;
        }

        @Override
        public void attachViews() {
            attached = view != null;
        }
    }
}
