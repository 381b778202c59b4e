/*
 * Tests of the call flow through Home: placing a call to the saved number, a ringing call arriving
 * through CallService, answering, hanging up, the door switches' DTMF strings and Home's listener
 * registration. Each test hands calls to CallService directly and moves them with changeState. It
 * then checks the recorded telecom requests in order and the visibility or enabled state of Home's
 * controls.
 */
package com.simplemobiletools.ltekdoortel_pro.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.TelecomManager;
import android.view.View;

import com.simplemobiletools.ltekdoortel_pro.R;
import com.simplemobiletools.ltekdoortel_pro.services.CallService;

import org.junit.Test;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallJobsTest extends AppTest {

    /**
     * Robolectric's telecom manager records every outgoing call that the app places.
     */
    private ShadowTelecomManager telecomManager() {
        return shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE));
    }

    /** The door rings: telecom hands a ringing call to CallService, which brings Home up. */
    private Home ring(CallService service, Call call) throws Exception {
        // Runs the whole hand-off: CallManager stores the call, and because the from-Home flag is
        // clear, CallService asks for Home.
        service.onCallAdded(call);
        idle();
        Intent started = shadowOf(app).peekNextStartedActivity();
        // The mask keeps only the new-task bit, so any other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return (Home) startNext();
    }

    @Test
    public void answerButtonDialsTheSavedNumberAndThatCallBringsNoSecondHome() throws Exception {
        // commit writes synchronously, so the number is stored before Home reads it.
        prefs().edit().putString("Telephone", "+4930123").commit();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        Home home = start(Home.class, null);
        // Discards anything Home started during setup, so the later null check sees only what the
        // dialing call causes.
        shadowOf(app).clearNextStartedActivities();

        home.findViewById(R.id.c_v_call_receive).performClick();
        ShadowTelecomManager.OutgoingCallRecord placed = telecomManager().getLastOutgoingCall();
        // The plus sign is percent-encoded as %2B inside the tel URI.
        assertEquals("tel:%2B4930123", placed.address.toString());
        assertTrue(placed.extras.getBoolean("home"));

        // Telecom reports the dialing call: Home shows hang-up, and no second Home starts.
        CallService service = callService();
        service.onCallAdded(call(Call.STATE_DIALING));
        idle();
        // No started activity means CallService found the from-Home flag set and skipped launching
        // a second Home.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, home.findViewById(R.id.c_v_call_receive).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.c_v_call_end).getVisibility());
        // The flag must read false again, since CallService clears it for every added call.
        assertFalse(CurrentCallState.getInstance().getFromHome());
    }

    @Test
    public void noCallIsPlacedWithoutANumberOrWithoutCallPermission() {
        Home home = start(Home.class, null);
        home.findViewById(R.id.c_v_call_receive).performClick();
        assertTrue(ShadowToast.showedToast("Telephone number not saved"));
        assertTrue(telecomManager().getAllOutgoingCalls().isEmpty());

        prefs().edit().putString("Telephone", "123").commit();
        // The second press has a number but no CALL_PHONE permission, and it must still place
        // nothing.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.c_v_call_receive).performClick();
        assertTrue(telecomManager().getAllOutgoingCalls().isEmpty());
    }

    @Test
    public void ringingBringsHomeUpOnCameraOneWithHangUp() throws Exception {
        Home home = ring(callService(), call(Call.STATE_RINGING));

        // A ring must select camera index 0 and allow one capture.
        assertEquals(0, home.selectedCamera);
        assertTrue(home.canCapture);
        assertEquals(View.VISIBLE, home.findViewById(R.id.c_v_call_end).getVisibility());
        assertEquals(R.drawable.asset13, shadowOf(home.iv_call_end1.getBackground()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.img_menu).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.img_snap).getVisibility());
    }

    @Test
    public void answerEnablesTheDoorControlsAndTurnsTheSpeakerOn() throws Exception {
        prefs().edit().putBoolean("Speaker", true).commit();
        CallService service = callService();
        Call call = call(Call.STATE_RINGING);
        Home home = ring(service, call);

        home.findViewById(R.id.c_v_call_receive).performClick();
        // The 0 is VideoProfile.STATE_AUDIO_ONLY, the video state that acceptCall passes to
        // answer.
        assertEquals(Arrays.asList("answer 0"), telecom);
        assertTrue(home.findViewById(R.id.c_v_switch_one).isEnabled());

        changeState(call, Call.STATE_ACTIVE);
        // The speaker route is checked only after the state becomes ACTIVE, with the Speaker
        // setting true.
        assertEquals(CallAudioState.ROUTE_SPEAKER, service.getCallAudioState().getRoute());
        assertEquals(View.VISIBLE, home.findViewById(R.id.c_v_call_end).getVisibility());
    }

    @Test
    public void hangUpRejectsARingingCallAndEndsAnActiveOne() throws Exception {
        CallService service = callService();
        Call call = call(Call.STATE_RINGING);
        Home home = ring(service, call);
        home.findViewById(R.id.c_v_call_end).performClick();
        // While ringing, hang-up becomes a reject, and the door switches stay disabled.
        assertEquals(Arrays.asList("reject"), telecom);
        assertFalse(home.findViewById(R.id.c_v_switch_one).isEnabled());

        changeState(call, Call.STATE_ACTIVE);
        assertTrue(home.findViewById(R.id.c_v_switch_one).isEnabled());
        home.findViewById(R.id.c_v_call_end).performClick();
        // Once the call is active, the same button sends disconnect, appended after the earlier
        // reject.
        assertEquals(Arrays.asList("reject", "disconnect"), telecom);

        changeState(call, Call.STATE_DISCONNECTED);
        assertFalse(home.findViewById(R.id.c_v_switch_one).isEnabled());
        assertEquals(View.GONE, home.findViewById(R.id.c_v_call_end).getVisibility());
        // After DISCONNECTED, the test expects the route back on wired headset or earpiece.
        assertEquals(CallAudioState.ROUTE_WIRED_OR_EARPIECE, service.getCallAudioState().getRoute());
        // Removal clears CallManager's call, because it is the same object that was added.
        service.onCallRemoved(call);
        idle();
        assertFalse(com.simplemobiletools.ltekdoortel_pro.helpers.CallManager.isOnCall());
    }

    @Test
    public void doorSwitchesSendTheirToneStrings() throws Exception {
        prefs().edit().putString("DTMF1", "12").putString("DTMF2", "3#").commit();
        Call call = call(Call.STATE_RINGING);
        Home home = ring(callService(), call);
        changeState(call, Call.STATE_ACTIVE);

        home.findViewById(R.id.c_v_switch_one).performClick();
        home.findViewById(R.id.c_v_switch_two).performClick();
        // Each character of a stored string becomes one play followed by one stop, with switch
        // one's string before switch two's. The strings 12 and 3# thus give eight entries.
        assertEquals(Arrays.asList("play 1", "stop", "play 2", "stop", "play 3", "stop", "play #", "stop"), telecom);

        telecom.clear();
        home.findViewById(R.id.c_v_key).performClick();
        // The first press of c_v_key must send nothing.
        assertTrue(telecom.isEmpty());
        home.findViewById(R.id.c_v_key).performClick();
        home.findViewById(R.id.c_v_speaker).performClick();
        // The second c_v_key press and the speaker press together give two # tones and then three
        // * tones.
        assertEquals(Arrays.asList("play #", "stop", "play #", "stop", "play *", "stop", "play *", "stop", "play *", "stop"), telecom);
    }

    @Test
    public void homeListensToCallsOnceAndNoLongerOnceClosed() throws Exception {
        Home home = start(Home.class, null);
        pauseAndResume(home);
        pauseAndResume(home);
        // Two pause-resume rounds must still leave one listener, so registrations do not pile up
        // across resumes.
        assertEquals(1, callListeners().size());

        destroy(home);
        Call call = call(Call.STATE_RINGING);
        callService().onCallAdded(call);
        changeState(call, Call.STATE_ACTIVE);
        // A destroyed Home must ignore the call: its switch stays disabled when the call becomes
        // active.
        assertFalse(home.findViewById(R.id.c_v_switch_one).isEnabled());
    }
}
