package com.simplemobiletools.ltekdoortel_pro.activities;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

/**
 * Shared RTSP player. All state is static, so every caller of getInstance drives the same
 * ExoPlayer and timer.
 */
class MyPlayer implements Player.Listener {
    private static MyPlayer INSTANCE;
    static Context context;

    static ExoPlayer player;
    static MediaSource mediaSource;
    static Consumer<Double> callback;
    static Timer timer;
    static boolean timerRunning;
    static Uri lastUri = Uri.parse("_");

    Player.Listener myListener;

    @Override
    protected void finalize() throws Throwable {
        // The Timer is shared: only the current instance cancels it, not one that stopResources
        // dropped and the garbage collector finalizes later.
        if (INSTANCE == this) {
            timer.cancel();
        }
        Log.d("TAG", "finalize: Timer Stopped");
        super.finalize();
        Log.d("TAG", "finalize: Timer Stopped twice?");
    }

    /**
     * The context and Timer are set only when the instance is created. Later calls ignore ctx.
     */
    public static MyPlayer getInstance(Context ctx) {
        if (INSTANCE == null) {

            INSTANCE = new MyPlayer();
            context = ctx;
            timer = new Timer();
            timerRunning = false;
        }
        return INSTANCE;
    }

    /**
     * Runs on the Timer's thread, not the main thread. It reports 0 once and stops the timer,
     * unless stopTimer ran first.
     */
    void sendCallback()
    {
        if(timerRunning)
        {
            callback.accept(0d);
            stopTimer();
        }
    }

    void startTimer()
    {
        // A cancelled Timer cannot schedule again, so a new one is made whenever none is running.
        // While one runs, a further task is added to it.
        if(!timerRunning)
        {
            timer = new Timer();
        }
        // Fires once after 100000 ms (100 s).
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendCallback();
            }
        }, 100000);
        timerRunning = true;
    }


    void stopTimer()
    {
        if(timer!=null)
        {
            timer.cancel();
            timerRunning = false;
        }
    }


    void setPlayer(String username, String password, String subDomain, String port, Context buildContext, TextureView surface, Player.Listener listener, Consumer<Double> playbackCallback) {

        // The user info is encoded, so a reserved character such as @ or : stays in the credentials.
        Uri uri = Uri.parse("rtsp://" + Uri.encode(username) + ":" + Uri.encode(password) + "@" + subDomain + ":" + port);
        // Logs only host and port, not user or password.
        Log.d("LTEK", "setupEXO: URI:: " + subDomain + ":" + port);
        // player equal null initially. initialize
        if (lastUri.toString().equals(uri.toString()) && (player != null)) {
            // After a playback error the player is stopped and its surface cleared, so the surface
            // is set again and the player prepared again.
            player.setVideoTextureView(surface);
            player.prepare();
            player.play();
            lastUri = uri;
        } else {
            Log.d("LTEK", "setupEXO: NEW URI FOUND ");
            // free up everything
            freeUpResources();
            if (player != null) {
                player.release();
            }
            lastUri = uri;
            player = new ExoPlayer.Builder(buildContext).build();
            player.addListener(listener);
            player.addListener(this);

            player.setVideoTextureView(surface);
            // RTP is carried over the RTSP TCP connection, with a 10000 ms (10 s) timeout.
            mediaSource = new RtspMediaSource.Factory()
                    .setUserAgent("admin")
                    .setDebugLoggingEnabled(false)
                    .setForceUseRtpTcp(true)
                    .setTimeoutMs(10000)
                    .createMediaSource(MediaItem.fromUri(uri));

            player.setMediaSource(mediaSource);
            player.prepare();
            player.play();
            callback = playbackCallback;
            startTimer();

        }



    }

    void playEXO() {
        // After stop() the player is idle and needs prepare() again before play().
        player.prepare();
        player.play();
    }

    void freeUpResources() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Forces the next setPlayer to rebuild the player even for an unchanged URI.
     */
    void resetLastUri() {
        lastUri = Uri.parse("_");
    }

    void stopResources() {
        try {
            // Clearing INSTANCE makes the next getInstance create a fresh instance, context and
            // Timer. This Timer is cancelled, so its pending timeout can't close the next screen.
            INSTANCE = null;
            context = null;
            stopTimer();
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // lastUri is kept, so a retry with the same URI takes the resume branch.
        player.clearVideoSurface();
        freeUpResources();
        Log.d("L_TEK", "onPlayerError: EXOPLAYER");
        Player.Listener.super.onPlayerError(error);
    }
}
