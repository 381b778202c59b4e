/*
 * Holds the one current telecom call and the InCallService that reported it in static fields, and
 * tells every registered listener of each change. CallService feeds it through onCallAdded and
 * onCallRemoved, and the call's own state callback then triggers further notifications. UI code
 * reads the call through isOnCall, getMyCalls or getPhoneState and acts on it through acceptCall,
 * cancelCall, addTones and the two audio-route methods. Each of these does nothing while no call
 * or service is held. A listener always receives the call first and then a plain state change, in
 * that order.
 */
package com.simplemobiletools.ltekdoortel_pro.helpers;

import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.telecom.VideoProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the one call that telecom hands to CallService, and the service itself, which owns the
 * audio route. Every listener hears of an added, changed or removed call.
 */
public class CallManager {
    private static Call call;
    private static InCallService inCallService;
    /**
     * A copy-on-write list lets a listener add or remove itself during notifyListeners without a
     * ConcurrentModificationException. The loop keeps iterating the snapshot taken when it began.
     */
    private static final List<CallManagerListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * One shared callback instance, so onCallRemoved can unregister the very object that
     * onCallAdded registered.
     */
    private static final Call.Callback callback = new Call.Callback() {
        @Override
        public void onStateChanged(Call changed, int state) {
            notifyListeners();
        }
    };

    public static void onCallAdded(InCallService service, Call added) {
        inCallService = service;
        call = added;
        call.registerCallback(callback);
        notifyListeners();
    }

    public static void onCallRemoved(Call removed) {
        // Unregisters before the identity check, so a removed call stops notifying even when it is
        // not the held one. The held call is cleared only when it is that same object.
        removed.unregisterCallback(callback);
        if (removed == call) {
            call = null;
        }
        notifyListeners();
    }

    private static void notifyListeners() {
        for (CallManagerListener listener : listeners) {
            listener.onPrimaryCallChanged(call);
            listener.onStateChanged();
        }
    }

    public static void addListener(CallManagerListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(CallManagerListener listener) {
        listeners.remove(listener);
    }

    public static boolean isOnCall() {
        return call != null;
    }

    public static Call getMyCalls() {
        return call;
    }

    public static PhoneState getPhoneState() {
        // A new wrapper is built on every call, so callers tell the states apart by type rather
        // than by identity.
        return call == null ? new NoCall() : new SingleCall(call);
    }

    public static void acceptCall() {
        if (call != null) {
            call.answer(VideoProfile.STATE_AUDIO_ONLY);
        }
    }

    /** A ringing call is rejected; a dialing or active one is disconnected. */
    public static void cancelCall() {
        if (call == null) {
            return;
        }
        // The choice follows the state at the moment of the click: RINGING sends reject without a
        // message, and any other state sends disconnect.
        if (call.getState() == Call.STATE_RINGING) {
            call.reject(false, null);
        } else {
            call.disconnect();
        }
    }

    /** Plays one DTMF tone on the call and stops it again. */
    public static void addTones(char tone) {
        if (call != null) {
            call.playDtmfTone(tone);
            call.stopDtmfTone();
        }
    }

    public static void toSpeakerPhone() {
        setAudioRoute(CallAudioState.ROUTE_SPEAKER);
    }

    public static void toNormalPhone() {
        setAudioRoute(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
    }

    private static void setAudioRoute(int route) {
        if (inCallService != null) {
            inCallService.setAudioRoute(route);
        }
    }
}
