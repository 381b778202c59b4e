/*
 * Tests of Home's first start from the launcher intent, and of how an uncaught exception in a
 * thread is handled once Home has started.
 */
package com.simplemobiletools.ltekdoortel_pro.activities;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.view.View;

import com.simplemobiletools.ltekdoortel_pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void launcherOpensHomeWithCamerasGreyedControlsAndItsRequests() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch intent must resolve to Home.
        assertEquals(Home.class.getName(), launcher.getComponent().getClassName());
        Home home = start(Home.class, launcher);

        for (int card : new int[]{R.id.cameraBtn1, R.id.cameraBtn2, R.id.cameraBtn3}) {
            assertTrue(home.findViewById(card).isShown());
        }
        assertEquals(R.drawable.kam1_u, shadowOf(home.camBtn1.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.kam2, shadowOf(home.camBtn2.getBackground()).getCreatedFromResId());
        for (int control : new int[]{R.id.c_v_switch_one, R.id.c_v_switch_two, R.id.c_v_speaker, R.id.c_v_keypad_test, R.id.c_v_key}) {
            assertFalse(home.findViewById(control).isEnabled());
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.c_v_call_receive).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.c_v_call_end).getVisibility());
        assertEquals(0, home.selectedCamera);
        assertNotNull(MyPlayer.player);

        Map<Integer, Intent> requests = new HashMap<>();
        ShadowActivity.IntentForResult request;
        // Drains every activity that Home started for a result, keyed by request code.
        while ((request = shadowOf(home).getNextStartedActivityForResult()) != null) {
            requests.put(request.requestCode, request.intent);
        }
        // Request code 120 must carry the role request action.
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, requests.get(120).getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // Cancelling that request must show the decline toast.
        shadowOf(home).receiveResult(requests.get(120), Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast("Declined request to become default dialer"));
    }

    @Test
    public void aCrashAfterLaunchStillReachesThePlatformsHandler() throws Exception {
        // Keeps the current handler so the finally block restores it, and later tests see the
        // handler they started with.
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> reported = new ArrayList<>();
        // The recording handler is installed before Home starts, so any handler Home sets up must
        // pass uncaught exceptions on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reported.add(e));
        try {
            start(Home.class, null);
            RuntimeException crash = new RuntimeException("crash");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // join waits until the thread has died, and by then the handler has run, so the list
            // is complete before the assertion.
            thread.join();
            assertEquals(Arrays.asList(crash), reported);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(platform);
        }
    }
}
