/*
 * Base class for the Robolectric activity tests. Subclasses start activities through start or
 * startNext, which record each controller so that closeAll can tear them down after the test. The
 * call helper builds an android.telecom.Call whose adapter appends each request to the telecom
 * list. changeState then fires the call's state callbacks, so a test can assert the exact order of
 * answers, rejects and DTMF tones. After each test, CallManager's static fields and listener list
 * and the from-Home flag are reset by reflection, because that state lives in statics and would
 * otherwise carry over into the next test.
 */
package com.simplemobiletools.ltekdoortel_pro.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telecom.Phone;

import com.android.internal.telecom.IInCallAdapter;
import com.simplemobiletools.ltekdoortel_pro.helpers.CallManager;
import com.simplemobiletools.ltekdoortel_pro.services.CallService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * The host's side for the tests: activities started and closed as Android would, a telecom
 * stand-in that records what the app sends to a call, and the app's static call state reset
 * between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    /** What the app sent to telecom, in order, such as "answer 0" or "play 1". */
    protected final List<String> telecom = new ArrayList<>();
    /**
     * Every controller that start created, in start order. closeAll walks this list, and destroy
     * removes entries from it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void storageVolume() {
        // A device has a shared storage volume; Robolectric's host starts with none.
        ShadowEnvironment.addExternalDir("emulated");
    }

    @After
    public void closeAll() throws Exception {
        // Activities are destroyed first, and the looper is idled so their teardown callbacks run,
        // before the statics are cleared beneath them.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        idle();
        // Fields are looked up by name, so renaming call or inCallService in CallManager makes
        // this throw NoSuchFieldException and fails every test at teardown.
        for (String name : new String[]{"call", "inCallService"}) {
            Field field = CallManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Drops any listener an activity left behind. The list is the same object that CallManager
        // iterates.
        callListeners().clear();
        CurrentCallState.getInstance().setFromHome(false);
    }

    /** The listeners that CallManager tells of call changes. */
    protected static List<?> callListeners() throws ReflectiveOperationException {
        Field listeners = CallManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        // Returns the live list, not a copy, so clear and size act on CallManager's own state.
        return (List<?>) listeners.get(null);
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup runs create, start, postCreate, resume and visible in turn.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** Starts the activity that an app's startActivity asked for. */
    protected Activity startNext() throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so each call starts the next
        // recorded activity. When none is left, the null intent throws a NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Closes an activity as Android does after it finishes. */
    protected void destroy(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                // Removing inside the for-each works only because the method returns at once.
                // Letting the loop go on would throw ConcurrentModificationException.
                controllers.remove(controller);
                return;
            }
        }
    }

    /** Another screen covers the activity for a while, then it comes back. */
    protected void pauseAndResume(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                // No idle runs between pause and resume, so only the lifecycle calls themselves
                // happen in between.
                controller.pause().resume();
            }
        }
        idle();
    }

    /** Lets the main looper and its clock run until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms give the 10 s limit. Each round advances the looper's clock and
        // also sleeps in real time, because work on other threads, such as socket connections,
        // needs wall-clock time.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    protected SharedPreferences prefs() {
        // Tests prefill settings in this file before starting an activity, and their assertions
        // rely on the app reading the same file name.
        return app.getSharedPreferences("shared_pref_name", Context.MODE_PRIVATE);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    protected CallService callService() {
        // Only onCreate runs; the service is never bound, and tests call onCallAdded and
        // onCallRemoved on it directly.
        return Robolectric.buildService(CallService.class).create().get();
    }

    /** A call in the given state whose requests to telecom are recorded in {@link #telecom}. */
    protected Call call(int state) {
        // IInCallAdapter.Default does nothing for every other request, so only these five kinds of
        // request are recorded.
        InCallAdapter adapter = new InCallAdapter(new IInCallAdapter.Default() {
            @Override
            public void answerCall(String callId, int videoState) {
                telecom.add("answer " + videoState);
            }

            @Override
            public void rejectCall(String callId, boolean rejectWithMessage, String textMessage) {
                telecom.add("reject");
            }

            @Override
            public void disconnectCall(String callId) {
                telecom.add("disconnect");
            }

            @Override
            public void playDtmfTone(String callId, char digit) {
                telecom.add("play " + digit);
            }

            @Override
            public void stopDtmfTone(String callId) {
                telecom.add("stop");
            }
        });
        // The constructor is not public, so it is called reflectively. The Phone is null, and
        // every call gets the id "door".
        Call call = ReflectionHelpers.callConstructor(Call.class, from(Phone.class, null), from(String.class, "door"),
                from(InCallAdapter.class, adapter), from(String.class, app.getPackageName()), from(int.class, 34));
        // Only sets the state that getState reports; no callback fires, unlike changeState.
        shadowOf(call).setState(state);
        return call;
    }

    /** Telecom moves the call to a new state. */
    protected static void changeState(Call call, int state) {
        shadowOf(call).setState(state);
        // Setting the state first makes getState agree with the value the callbacks receive, so
        // CallManager.cancelCall picks reject or disconnect from the new state. The idle then runs
        // the UI work that listeners posted.
        shadowOf(call).triggerStateChanged(state);
        idle();
    }
}
