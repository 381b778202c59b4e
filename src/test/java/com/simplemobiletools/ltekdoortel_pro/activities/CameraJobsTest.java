/*
 * Tests of Home's camera cards, snapshots and snapshot history against cameras addressed on the
 * loopback interface. A listening ServerSocket on a free port serves as a camera that accepts
 * connections, and closedPort yields a port where connections are refused. Settings are saved per
 * camera index before Home starts. Snapshots land in a DoorTelPro folder on the shared storage
 * volume that AppTest adds. waitFor gives playback and file writes time to finish. The players
 * held in static fields of MyPlayer and MyVLCPlayer are checked for release when Home closes or
 * changes camera.
 */
package com.simplemobiletools.ltekdoortel_pro.activities;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.telecom.Call;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.simplemobiletools.ltekdoortel_pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraJobsTest extends AppTest {
    private ServerSocket camera;
    private final String host = InetAddress.getLoopbackAddress().getHostAddress();
    private File folder;

    @Before
    public void cameraOnLoopback() throws IOException {
        // Port 0 lets the system pick a free port. The backlog of 10 lets connections from the
        // players complete without accept ever being called.
        camera = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        folder = new File(Environment.getExternalStorageDirectory(), "DoorTelPro");
    }

    @After
    public void closeCamera() throws IOException {
        // Closing the socket frees its port for the next test.
        camera.close();
    }

    /** Saves camera i, as the settings screen does. */
    private void saveCamera(int i, int port, boolean wifi) {
        // Keys carry the camera index, and in these tests index i is the card cameraBtn(i+1).
        // Every port is stored as a string.
        prefs().edit().putString("SubDomain" + i, host).putString("Port" + i, "" + port)
                .putString("username" + i, "admin").putString("password" + i, "secret")
                .putBoolean("wifi" + i, wifi).commit();
    }

    private static int closedPort() throws IOException {
        // The port has no listener once the socket closes on return, so connecting to it is
        // refused unless something binds it again.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void cameraCardsPlayTheirStreamThroughExoPlayerOrVlc() throws Exception {
        saveCamera(1, camera.getLocalPort(), false);
        saveCamera(2, camera.getLocalPort(), true);
        Home home = start(Home.class, null);
        View errorPanel = home.findViewById(R.id.errorLL);

        home.findViewById(R.id.cameraBtn2).performClick();
        assertEquals(R.drawable.kam2_u, shadowOf(home.camBtn2.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.kam1, shadowOf(home.camBtn1.getBackground()).getCreatedFromResId());
        // The URI puts user and password before host and port, built from the saved values.
        assertEquals("rtsp://admin:secret@" + host + ":" + camera.getLocalPort(), MyPlayer.lastUri.toString());
        waitFor(() -> home.isVideoPlaying);
        assertEquals(View.GONE, errorPanel.getVisibility());

        home.findViewById(R.id.cameraBtn3).performClick();
        // For the third card, the test expects surfaceView1 shown and surfaceView hidden.
        assertEquals(View.VISIBLE, home.surfaceView1.getVisibility());
        assertEquals(View.GONE, home.surfaceView.getVisibility());
        waitFor(() -> home.isVideoPlaying);
        assertEquals(View.GONE, errorPanel.getVisibility());
    }

    @Test
    public void anUnreachableCameraShowsTheErrorPanelOnEitherPlayer() throws Exception {
        saveCamera(1, closedPort(), false);
        saveCamera(2, closedPort(), true);
        Home home = start(Home.class, null);
        View errorPanel = home.findViewById(R.id.errorLL);

        home.findViewById(R.id.cameraBtn2).performClick();
        // The panel is still hidden right after the click, so an error panel left over from
        // earlier cannot satisfy the wait that follows.
        assertEquals(View.GONE, errorPanel.getVisibility());
        waitFor(() -> errorPanel.getVisibility() == View.VISIBLE);

        home.findViewById(R.id.cameraBtn3).performClick();
        assertEquals(View.GONE, errorPanel.getVisibility());
        waitFor(() -> errorPanel.getVisibility() == View.VISIBLE);
        assertFalse(home.isVideoPlaying);
    }

    @Test
    public void aRingSavesOneSnapshotOfCameraOne() throws Exception {
        saveCamera(0, camera.getLocalPort(), false);
        callService().onCallAdded(call(Call.STATE_RINGING));
        idle();
        Home home = (Home) startNext();
        // Robolectric gives a TextureView no surface of its own.
        home.surfaceView.setSurfaceTexture(new SurfaceTexture(0));

        // Waits for exactly one file, so a second snapshot from the same ring would make the wait
        // time out.
        waitFor(() -> folder.list() != null && folder.list().length == 1);
        // The name must be cam, thirteen digits and .png.
        assertTrue(folder.list()[0].matches("cam\\d{13}\\.png"));
        assertTrue(ShadowToast.showedToast("Captured"));
        // After saving, canCapture turns false, so the ring yields no further snapshot.
        assertFalse(home.canCapture);
    }

    @Test
    public void aCaptureKeepsOnlyTheTenNewestFiles() throws Exception {
        folder.mkdirs();
        long now = System.currentTimeMillis();
        // Eleven files, where file i is stamped i minutes before now in both its name and its
        // modification time; i = 11 is the oldest.
        for (int i = 1; i <= 11; i++) {
            File old = new File(folder, "cam" + (now - i * 60000L) + ".png");
            assertTrue(old.createNewFile());
            old.setLastModified(now - i * 60000L);
        }
        Home home = start(Home.class, null);
        home.surfaceView.setSurfaceTexture(new SurfaceTexture(0));
        // Both flags are set directly, so captureFrame runs without waiting for a stream.
        home.canCapture = true;
        home.isVideoPlaying = true;
        home.captureFrame();

        waitFor(() -> !home.canCapture);
        // Eleven old files plus the new one make twelve, and keeping ten removes the two oldest,
        // 11 and 10 minutes back. The file from 9 minutes back stays.
        assertEquals(10, folder.list().length);
        assertFalse(new File(folder, "cam" + (now - 11 * 60000L) + ".png").exists());
        assertFalse(new File(folder, "cam" + (now - 10 * 60000L) + ".png").exists());
        assertTrue(new File(folder, "cam" + (now - 9 * 60000L) + ".png").exists());
    }

    @Test
    public void snapshotHistoryListsTheFolderNewestFirstWithDates() throws Exception {
        folder.mkdirs();
        // The two stamps are 600000 ms apart.
        long older = 1700000000000L, newer = 1700000600000L;
        File first = new File(folder, "cam" + older + ".png"), second = new File(folder, "cam" + newer + ".png"),
                noTime = new File(folder, "notes.png");
        for (File file : Arrays.asList(first, second, noTime)) {
            assertTrue(file.createNewFile());
        }
        try (FileOutputStream out = new FileOutputStream(second)) {
            // Only the second file holds a real 4 by 4 PNG, so only its tile is checked for a
            // decoded image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        first.setLastModified(older);
        second.setLastModified(newer);
        // notes.png gets the newest modification time but has no number in its name.
        noTime.setLastModified(newer + 1000);
        Home home = start(Home.class, null);
        home.findViewById(R.id.img_snap).performClick();
        CamHistory history = (CamHistory) startNext();

        RecyclerView list = history.findViewById(R.id.listView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> tiles = list.getAdapter();
        // All three files count, including the one whose name holds no time.
        assertEquals(3, tiles.getItemCount());
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy    HH:mm");
        // The expected labels are empty for notes.png, then the newer stamp, then the older stamp,
        // formatted with the same pattern and the default time zone.
        String[] dates = {"", format.format(new Date(newer)), format.format(new Date(older))};
        for (int i = 0; i < 3; i++) {
            // Each tile is created and bound through the adapter itself, so all three positions
            // are checked regardless of what the list lays out.
            RecyclerView.ViewHolder tile = tiles.createViewHolder(list, 0);
            tiles.bindViewHolder(tile, i);
            assertEquals(dates[i], ((TextView) tile.itemView.findViewById(R.id.tvsnap)).getText().toString());
            if (i == 1) {
                assertNotNull(((ImageView) tile.itemView.findViewById(R.id.ivsnap)).getDrawable());
            }
        }

        history.findViewById(R.id.img_back_cam_history).performClick();
        assertTrue(history.isFinishing());
    }

    @Test
    public void snapshotHistoryWithoutAFolderIsEmpty() {
        CamHistory history = start(CamHistory.class, null);
        // With no folder, no adapter is set at all, and the screen stays open.
        assertNull(((RecyclerView) history.findViewById(R.id.listView)).getAdapter());
        assertFalse(history.isFinishing());
    }

    @Test
    public void backAndTheStreamTimerCloseHome() {
        Home home = start(Home.class, null);
        home.findViewById(R.id.img_dialer).performClick();
        assertTrue(home.isFinishing());
        destroy(home);
        // Destroying Home must set both static players to null.
        assertNull(MyPlayer.player);
        assertNull(MyVLCPlayer.mediaPlayer);

        Home again = start(Home.class, null);
        assertNotNull(MyPlayer.player);
        // Calling sendCallback on the new Home's player must finish that Home.
        MyPlayer.getInstance(again).sendCallback();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aRingWhileCameraOneAlreadyPlaysSavesASnapshot() throws Exception {
        saveCamera(0, camera.getLocalPort(), false);
        Home home = start(Home.class, null);
        home.surfaceView.setSurfaceTexture(new SurfaceTexture(0));
        waitFor(() -> home.isVideoPlaying);

        callService().onCallAdded(call(Call.STATE_RINGING));
        // A ring that arrives while camera one already plays must still write exactly one
        // snapshot.
        waitFor(() -> folder.list() != null && folder.list().length == 1);
    }

    @Test
    public void aCameraTriedAgainAfterAnErrorPlaysIntoTheScreen() throws Exception {
        // The refused port is kept so the same address can be brought up later.
        int port = closedPort();
        saveCamera(0, port, false);
        Home home = start(Home.class, null);
        waitFor(() -> home.findViewById(R.id.errorLL).getVisibility() == View.VISIBLE);

        // Binding that same port now makes the retried connection succeed. The socket closes when
        // the try block ends.
        try (ServerSocket cameraUp = new ServerSocket(port, 10, InetAddress.getLoopbackAddress())) {
            home.findViewById(R.id.cameraBtn1).performClick();
            waitFor(() -> home.isVideoPlaying);
            assertNotNull(home.surfaceView.getSurfaceTextureListener());
        }
    }

    /** The live playback threads of ExoPlayers that were built after the given ones. */
    private static long exoPlayerThreadsSince(Set<Thread> earlier) {
        // Counts live threads named ExoPlayer:Playback, leaving out those that existed before the
        // test.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("ExoPlayer:Playback") && !earlier.contains(thread)).count();
    }

    @Test
    public void aReplacedOrClosedPlayerIsReleased() throws Exception {
        saveCamera(0, camera.getLocalPort(), false);
        saveCamera(1, closedPort(), false);
        // Snapshot of the threads alive before Home starts.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        Home home = start(Home.class, null);
        home.findViewById(R.id.cameraBtn2).performClick();
        home.findViewById(R.id.cameraBtn1).performClick();
        // Going from the second card back to the first must leave exactly one new playback thread,
        // so the player of the replaced card has been released.
        waitFor(() -> exoPlayerThreadsSince(earlier) == 1);

        MediaPlayer vlc = MyVLCPlayer.mediaPlayer;
        LibVLC libVlc = MyVLCPlayer.mLibVlc;
        destroy(home);
        // Closing Home must end the remaining playback thread and release both VLC objects.
        waitFor(() -> exoPlayerThreadsSince(earlier) == 0);
        assertTrue(vlc.isReleased());
        assertTrue(libVlc.isReleased());
    }
}
