/*
 * Plays one RTSP camera stream onto a TextureView through a single LibVLC instance and
 * MediaPlayer, both kept in static fields. getInstance must run first, because only it creates
 * those handles, and only on its first call. setupVLC builds the stream address from credentials,
 * host and port. When the player already holds that address, it only resizes and resumes.
 * Otherwise it stops playback, loads new media, attaches the view, stores the callbacks and starts
 * a one-shot timeout timer. freeUpResources stops playback but keeps the handles, while
 * stopResources releases them and clears the singleton.
 */
package com.simplemobiletools.ltekdoortel_pro.activities;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

class MyVLCPlayer {
    static MediaPlayer mediaPlayer;
    static Context context;
    static LibVLC mLibVlc;
    static IVLCVout vout;
    /**
     * Stays null after stopResources, so the next getInstance builds a new LibVLC and player.
     */
    private static MyVLCPlayer INSTANCE = null;
    static boolean errorStream = false;
    static Timer timer;
    /**
     * Set after scheduling and cleared by stopTimer; sendCallback checks it so a cancelled timeout
     * does not report.
     */
    static boolean timerRunning = false;
    static Consumer<Boolean> callbackError, callbackPlaying;
    static Consumer<Double> callbackTimeout;

    /**
     * The context and the VLC options apply only when the instance is created; later calls ignore
     * ctx.
     */
    public static MyVLCPlayer getInstance(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new MyVLCPlayer();
            context = ctx;
            ArrayList<String> args = new ArrayList<>();
            args.add("--no-drop-late-frames");
            args.add("--no-skip-frames");
            args.add("--rtsp-tcp");
            args.add("-vvv"); // verbosity
            mLibVlc = new LibVLC(context, args);
            mediaPlayer = new MediaPlayer(mLibVlc);
        }
        return INSTANCE;
    }

    /**
     * The height comes before the width. When both are zero, the window defaults to 600x500.
     */
    void setupVLC(String username, String password, String subDomain, String port, TextureView surfaceView, int mHeight, int mWidth, Consumer<Double> timeoutcb, Consumer<Boolean> errorcb, Consumer<Boolean> playingcb) {
        try {
            // The user info is encoded, so a reserved character such as @ or : stays in the
            // credentials.
            Uri uri = Uri.parse("rtsp://" + Uri.encode(username) + ":" + Uri.encode(password) + "@" + subDomain + ":" + port);
            // Any exception during this comparison is caught below, which stops playback and falls
            // through to a full setup.
            Log.d("LTEK", "setupVLC: URI:: " + describeUri(mediaPlayer.getMedia().getUri()) + " and " + describeUri(uri));
            // On a matching address the stored callbacks, the listener and the timer are left
            // unchanged, so the callbacks passed in this call are not used.
            if (mediaPlayer.getMedia().getUri().toString().equals(uri.toString())) {
                Log.d("LTEK", "setupVLC: RETURNING (SAME URI)");
                // For a width of 1920 and a height of 1080 the factor is 120, giving "16:9".
                int factor = findGCD(mWidth, mHeight);
                // This guard keeps the division away from zero, because findGCD(0, 0) returns 0.
                if (mWidth != 0 || mHeight != 0) {
                    mediaPlayer.setAspectRatio(mWidth / factor + ":" + mHeight / factor);
                }

                if (mWidth == 0 && mHeight == 0) {
                    mediaPlayer.getVLCVout().setWindowSize(600, 500);
                } else {
                    mediaPlayer.getVLCVout().setWindowSize(mWidth, mHeight);
                }
                mediaPlayer.play();
                return;
            } else {
                Log.d("LTEK", "setupVLC: NEW URI FOUND ");
                // Before a new address is loaded, the current stream is stopped and its timeout
                // timer is cancelled.
                freeUpResources();
            }
        } catch (Exception e) {
            Log.d("LTEK", "setupVLC: ERROR to get URI:: ");
            freeUpResources();
        }
        Uri uri;
        Media media;
        try {
            uri = Uri.parse("rtsp://" + Uri.encode(username) + ":" + Uri.encode(password) + "@" + subDomain + ":" + port);
            media = new Media(mLibVlc, uri);
            mediaPlayer.setMedia(media);
            // The player holds the media now, so this reference is released.
            media.release();

            int factor = findGCD(mWidth, mHeight);
            if (mWidth != 0 || mHeight != 0) {
                mediaPlayer.setAspectRatio(mWidth / factor + ":" + mHeight / factor);
            }

            if (mWidth == 0 && mHeight == 0) {
                mediaPlayer.getVLCVout().setWindowSize(600, 500);
                Log.d("VLCLIB", "setupVLC: default 600 and 500");
            } else {
                mediaPlayer.getVLCVout().setWindowSize(mWidth, mHeight);
                Log.d("VLCLIB", "setupVLC: h=" + mHeight + ", w=" + mWidth);
            }

            // The view is attached only once, so later calls keep the first view and ignore
            // surfaceView.
            if (!mediaPlayer.getVLCVout().areViewsAttached()) {
                mediaPlayer.getVLCVout().setVideoView(surfaceView);
                mediaPlayer.getVLCVout().attachViews();
                Log.d("LTEK", "setupVLC: Attach VIEW ");
            }
            Log.d("LTEK", "VLC PLAY() ");
            // The callbacks are kept in static fields so the event listener and the timer thread
            // reach the latest ones.
            callbackTimeout = timeoutcb;
            callbackError = errorcb;
            callbackPlaying = playingcb;
            // Playing sends true to the playing callback and EncounteredError sends true to the
            // error callback. Other events are only logged.
            mediaPlayer.setEventListener(event -> {
                Log.e("LTEK", "VLC EVENT UPDATE: ");
                switch (event.type) {
                    case MediaPlayer.Event.Playing:
                        callbackPlaying.accept(true);
                        Log.e("LTEK", "Playing");
                        break;
                    case MediaPlayer.Event.EncounteredError:
                        callbackError.accept(true);
                        Log.e("LTEK", "Error during playback: ");
                        break;
                }
            });
            // freeUpResources has run on every path that reaches here, so the old timer is
            // cancelled and a fresh Timer is built.
            startTimer();
            Log.d("LTEK", "setupVLC: COMPLETE");

        } catch (Exception e) {
            Log.d("LTEK", "setupVLC: ERROR IN VLC: " + e.getMessage());
            try {
                // This setup's own error callback is told, even before it is stored in callbackError.
                errorcb.accept(true);
            } catch (Exception exception) {
                Log.d("LTEK", "setupVLC: Invalid asset folder" + e.getMessage());
            }
        }
    }

    /**
     * Only the scheme, host and port are logged, which leaves the user name and password out of
     * the log.
     */
    private static String describeUri(Uri u) {
        return u.getScheme() + "://" + u.getHost() + ":" + u.getPort();
    }

    void playVLC() {
        mediaPlayer.play();
    }

    /**
     * If both sizes are zero nothing changes, unlike setupVLC, which falls back to 600x500.
     */
    void resize(int mHeight, int mWidth) {
        Log.d("LTEK", "resize: " + mHeight + "," + mWidth);

        int factor = findGCD(mWidth, mHeight);
        if (mWidth != 0 || mHeight != 0) {
            mediaPlayer.setAspectRatio(mWidth / factor + ":" + mHeight / factor);
            mediaPlayer.getVLCVout().setWindowSize(mWidth, mHeight);
        }
    }

    /**
     * This schedules one call to sendCallback after 100000 ms (100 s). A cancelled Timer cannot
     * take new tasks, so a new one is created whenever timerRunning is false.
     */
    void startTimer() {
        if (!timerRunning)
            timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                sendCallback();
            }
        }, 10 * 10 * 1000); // delay in milliseconds
        timerRunning = true;
    }

    /**
     * Cancelling also discards the pending timeout task. Because timerRunning becomes false, the
     * next startTimer creates a new Timer.
     */
    void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timerRunning = false;
        }
    }

    /**
     * This runs on the Timer thread and reports 0 to the timeout callback. If the callback throws,
     * the exception is swallowed and stopTimer is skipped.
     */
    void sendCallback() {
        if (timerRunning) {
            try {
                callbackTimeout.accept(0d);
                stopTimer();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The player and the library stay allocated, so setupVLC can load new media into the same
     * player afterwards.
     */
    void freeUpResources() {
        try {
            stopTimer();
            if (mediaPlayer != null && mLibVlc != null) {
                mediaPlayer.getVLCVout().setWindowSize(1, 1);
                mediaPlayer.stop();
                Log.d("LTEK", "freeUpResources: ");
            }
        } catch (Exception e) {
            Log.d("LTEK", "freeUpResources: VLC_ERROR-" + e.getMessage());
        }
    }

    /**
     * Unlike freeUpResources, this releases and drops the singleton and the player handles, so the
     * next getInstance builds a new LibVLC. It does not stop the timer.
     */
    void stopResources() {
        try {
            if (mediaPlayer != null && mLibVlc != null) {
                mediaPlayer.getVLCVout().setWindowSize(1, 1);
                mediaPlayer.stop();
                Log.d("LTEK", "freeUpResources: ");
                mediaPlayer.release();
                mLibVlc.release();
            }
            // These fields are cleared even when the release above was skipped because a handle
            // was already null.
            INSTANCE = null;
            context = null;
            mLibVlc = null;
            mediaPlayer = null;
        } catch (Exception e) {
            Log.d("LTEK", "freeUpResources: VLC_ERROR-" + e.getMessage());
        }
    }

    @Override
    protected void finalize() {
    }

    /**
     * This uses Euclid's method by repeated subtraction. For (12, 8): a becomes 4, then b becomes
     * 4, then b becomes 0, and the result is 4. When b is 0, a is returned as it is.
     */
    public static int findGCD(int a, int b) {
        // subtraction never shrinks b when a is zero
        if (a == 0) {
            return b;
        }
        while (b != 0) {
            if (a > b) {
                a = a - b;
            } else {
                b = b - a;
            }
        }
        return a; // gcd
    }

    /**
     * This replaces the held media with one from an empty address, so the next setupVLC comparison
     * fails and a full setup runs.
     */
    void resetLastUri() {
        Uri uri;
        Media media;
        uri = Uri.parse("");
        media = new Media(mLibVlc, uri);
        mediaPlayer.setMedia(media);
        media.release();
    }
}
