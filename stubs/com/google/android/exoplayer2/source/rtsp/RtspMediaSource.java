/*
 * Stand-in for ExoPlayer's RtspMediaSource (exoplayer-rtsp is served only at 2.14.2, which doesn't
 * fit the 2.19 API). It runs on the real exoplayer-core: preparing opens a TCP connection to the
 * URI's host and port within the timeout. A reachable camera gives a live source whose one period
 * has no tracks, so the player gets ready and plays; an unreachable one reports the IOException,
 * so the player reports an error. No video is decoded.
 */
package com.google.android.exoplayer2.source.rtsp;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class RtspMediaSource extends BaseMediaSource {
    private static final int RTSP_DEFAULT_PORT = 554;

    public static final class Factory {
        private long timeoutMs = 8000;

        /**
         * The agent is dropped here, while ExoPlayer's factory sends it in the User-Agent header
         * of its RTSP requests.
         */
        public Factory setUserAgent(String userAgent) {
            return this;
        }

        public Factory setDebugLoggingEnabled(boolean debugLoggingEnabled) {
            return this;
        }

        /**
         * Ignored here, while ExoPlayer's factory would then carry RTP over the RTSP TCP
         * connection instead of trying UDP first.
         */
        public Factory setForceUseRtpTcp(boolean forceUseRtpTcp) {
            return this;
        }

        public Factory setTimeoutMs(long timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        /**
         * There is no check that the item has a local configuration, which ExoPlayer's factory
         * enforces with checkNotNull; a missing one fails only when preparing reads its URI.
         */
        public RtspMediaSource createMediaSource(MediaItem mediaItem) {
            return new RtspMediaSource(mediaItem, timeoutMs);
        }
    }

    private final MediaItem mediaItem;
    private final long timeoutMs;
    private volatile boolean released;
    @Nullable private IOException connectError;

    private RtspMediaSource(MediaItem mediaItem, long timeoutMs) {
        this.mediaItem = mediaItem;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        released = false;
        Handler handler = Util.createHandlerForCurrentLooper();
        Uri uri = mediaItem.localConfiguration.uri;
        new Thread(() -> {
            IOException error = connect(uri);
            handler.post(() -> {
                if (released) {
                    return;
                }
                if (error == null) {
                    refreshSourceInfo(new SinglePeriodTimeline(C.TIME_UNSET, false, true, false, null, mediaItem));
                } else {
                    connectError = error;
                }
            });
        }).start();
    }

    private IOException connect(Uri uri) {
        int port = uri.getPort() == -1 ? RTSP_DEFAULT_PORT : uri.getPort();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), port), (int) timeoutMs);
            return null;
        } catch (IOException e) {
            return e;
        } catch (RuntimeException e) {
            return new IOException(e);
        }
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (connectError != null) {
            throw connectError;
        }
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return new EmptyPeriod();
    }

    /**
     * Empty here, while ExoPlayer's source releases the RTSP period and its connection.
     */
    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
    }

    @Override
    protected void releaseSourceInternal() {
        released = true;
        connectError = null;
    }

    /** The live period of a reachable camera: prepared at once, with no tracks to load. */
    private static final class EmptyPeriod implements MediaPeriod {
        @Override
        public void prepare(Callback callback, long positionUs) {
            callback.onPrepared(this);
        }

        @Override
        public void maybeThrowPrepareError() {
        }

        @Override
        public TrackGroupArray getTrackGroups() {
            return TrackGroupArray.EMPTY;
        }

        @Override
        public long selectTracks(ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
            return positionUs;
        }

        @Override
        public void discardBuffer(long positionUs, boolean toKeyframe) {
        }

        @Override
        public long readDiscontinuity() {
            return C.TIME_UNSET;
        }

        @Override
        public long seekToUs(long positionUs) {
            return positionUs;
        }

        @Override
        public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
            return positionUs;
        }

        @Override
        public long getBufferedPositionUs() {
            return C.TIME_END_OF_SOURCE;
        }

        @Override
        public long getNextLoadPositionUs() {
            return C.TIME_END_OF_SOURCE;
        }

        @Override
        public boolean continueLoading(long positionUs) {
            return false;
        }

        @Override
        public boolean isLoading() {
            return false;
        }

        @Override
        public void reevaluateBuffer(long positionUs) {
        }
    }
}
