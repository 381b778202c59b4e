/*
 * Drives the Home, keypad and menu screens under Robolectric. It checks that keypad keys build the
 * entered code and send one tone per key, that settings saved in the menu land in shared
 * preferences under per-camera keys, and that a later call's switch button plays the DTMF sequence
 * saved for it. A call is simulated by handing a ringing call to the call service, taking the next
 * started activity as Home and only then making the call active. Each dialog is reached by a click
 * on its parent screen followed by taking the next started activity, and its views are found
 * through the window's decor view.
 */
package com.simplemobiletools.ltekdoortel_pro.activities;

import android.content.Intent;
import android.telecom.Call;
import android.view.View;
import android.widget.EditText;

import com.simplemobiletools.ltekdoortel_pro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KeypadAndSettingsTest extends AppTest {

    /**
     * Home is taken from the activity queued once the ringing call is added and the main looper
     * has idled, and only then does the call become active, so Home is already on screen when the
     * state changes.
     */
    private Home homeDuringACall() throws Exception {
        Call call = call(Call.STATE_RINGING);
        callService().onCallAdded(call);
        idle();
        Home home = (Home) startNext();
        changeState(call, Call.STATE_ACTIVE);
        return home;
    }

    private static String text(View screen, int field) {
        return ((EditText) screen.findViewById(field)).getText().toString();
    }

    private static void type(View screen, int field, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
    }

    /**
     * The mask keeps only the CLEAR_TOP bit, so other flags on the intent may also be set and the
     * check still passes.
     */
    private void assertGoesHome(View mainIcon) {
        mainIcon.performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void keypadKeysAppendAndSendTheirTonesAndCutDeletesSilently() throws Exception {
        Home home = homeDuringACall();
        home.findViewById(R.id.c_v_keypad_test).performClick();
        KeypadDialogActivity keypad = (KeypadDialogActivity) startNext();
        View screen = keypad.getWindow().getDecorView();

        // The test expects the clear and backspace keys to enter * and # as they stand, giving
        // 1*#0 with one play/stop pair per key, eight entries in all.
        for (int key : new int[]{R.id.t9_key_1, R.id.t9_key_clear, R.id.t9_key_backspace, R.id.t9_key_0}) {
            screen.findViewById(key).performClick();
        }
        assertEquals("1*#0", text(screen, R.id.password_field));
        assertEquals(Arrays.asList("play 1", "stop", "play *", "stop", "play #", "stop", "play 0", "stop"), telecom);

        // Five cuts on four characters also press cut on an empty field, which must not throw; the
        // size staying at 8 shows that cutting sends no tone.
        for (int i = 0; i < 5; i++) {
            screen.findViewById(R.id.iv_cut).performClick();
        }
        assertEquals("", text(screen, R.id.password_field));
        assertEquals(8, telecom.size());

        // The main icon must open Home, while the back icon only finishes the dialog.
        assertGoesHome(screen.findViewById(R.id.img_back_main_keypad_dialog));
        screen.findViewById(R.id.img_back_keypad_dialog).performClick();
        assertTrue(keypad.isFinishing());
    }

    @Test
    public void settingsSaveWhatHomeReads() throws Exception {
        // commit() writes synchronously, so the values are stored before Home and the menu read
        // them.
        prefs().edit().putString("Telephone", "111").putString("SubDomain0", "door.example.net")
                .putString("DTMF1", "9").putBoolean("Speaker", true).commit();
        Home home = start(Home.class, null);
        home.findViewById(R.id.img_menu).performClick();
        MenuDialogActivity menu = (MenuDialogActivity) startNext();
        View screen = menu.getWindow().getDecorView();
        // The telephone and DTMF fields come from unsuffixed keys, and the domain comes from the
        // first camera's key with suffix 0.
        assertEquals("111", text(screen, R.id.et_telephone_no));
        assertEquals("door.example.net", text(screen, R.id.et_dyn_dns_domain));
        assertEquals("9", text(screen, R.id.et_switch_one_dtmf));

        type(screen, R.id.et_port, "554");
        type(screen, R.id.et_switch_one_dtmf, "12#");
        // The speaker button toggles the stored value, so true becomes false on save, while the
        // wifi row sets wifi0 to true.
        screen.findViewById(R.id.img_speaker_btn).performClick();
        screen.findViewById(R.id.ll_wifi).performClick();
        screen.findViewById(R.id.btnSaveDetail).performClick();
        assertTrue(ShadowToast.showedToast("Settings Saved"));
        assertEquals("554", prefs().getString("Port0", null));
        assertFalse(prefs().getBoolean("Speaker", true));
        assertTrue(prefs().getBoolean("wifi0", false));

        // camera2 selects the slot with suffix 1, for which nothing is stored, so the form shows
        // empty fields.
        screen.findViewById(R.id.camera2).performClick();
        assertEquals("", text(screen, R.id.et_dyn_dns_domain));
        type(screen, R.id.et_username, "guest");
        screen.findViewById(R.id.btnSaveDetail).performClick();
        assertEquals("guest", prefs().getString("username1", null));
        // The first save wrote the empty username field, so username0 is "" rather than null.
        assertEquals("", prefs().getString("username0", null));
        assertGoesHome(screen.findViewById(R.id.img_back_main_menu_dialog));

        // Both screens are destroyed before the second call brings up a fresh Home.
        destroy(menu);
        destroy(home);
        Home during = homeDuringACall();
        during.findViewById(R.id.c_v_switch_one).performClick();
        // The saved sequence "12#" plays as three tones, in order.
        assertEquals(Arrays.asList("play 1", "stop", "play 2", "stop", "play #", "stop"), telecom);
    }

    @Test
    public void deleteClearsAndCopyFillsOnlyAnEmptyCamera() {
        // Slot 0 is fully filled, slot 1 is empty and slot 2 has only a domain; the test checks
        // copying into the empty and the partly filled slot.
        prefs().edit().putString("SubDomain0", "a.example.net").putString("Port0", "554")
                .putString("username0", "u").putString("password0", "p").putBoolean("wifi0", true)
                .putString("SubDomain2", "c.example.net").commit();
        MenuDialogActivity menu = start(MenuDialogActivity.class, null);
        View screen = menu.getWindow().getDecorView();

        screen.findViewById(R.id.camera2).performClick();
        // Copy into the empty slot 1 takes every field from slot 0, the wifi flag included.
        screen.findViewById(R.id.btnCopyDetail).performClick();
        assertEquals("a.example.net", text(screen, R.id.et_dyn_dns_domain));
        assertEquals("p", text(screen, R.id.et_password));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_wifi).getVisibility());

        screen.findViewById(R.id.btnDeleteDetail).performClick();
        assertEquals("", text(screen, R.id.et_dyn_dns_domain));
        assertEquals("", text(screen, R.id.et_port));
        assertEquals(View.GONE, screen.findViewById(R.id.img_wifi).getVisibility());
        // Delete clears only the shown form; slot 0's stored values stay.
        assertEquals("a.example.net", prefs().getString("SubDomain0", null));

        screen.findViewById(R.id.camera3).performClick();
        // Slot 2 already has a domain, so copy leaves its own values, and slot 0's username "u" is
        // not brought over.
        screen.findViewById(R.id.btnCopyDetail).performClick();
        assertEquals("c.example.net", text(screen, R.id.et_dyn_dns_domain));
        assertEquals("", text(screen, R.id.et_username));
    }
}
