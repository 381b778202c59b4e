/*
 * Hands each call that telecom adds or removes to CallManager, and passes itself along so
 * CallManager can later change the audio route. When a call is added, it reads the shared
 * from-Home flag and then always clears it. As a result, only the one call that follows a set flag
 * skips the launch of Home.
 */
package com.simplemobiletools.ltekdoortel_pro.services;

import android.content.Intent;
import android.telecom.Call;
import android.telecom.InCallService;

import com.simplemobiletools.ltekdoortel_pro.activities.CurrentCallState;
import com.simplemobiletools.ltekdoortel_pro.activities.Home;
import com.simplemobiletools.ltekdoortel_pro.helpers.CallManager;

/**
 * The app's in-call service: telecom binds it while the app is the default dialer. Each call goes
 * to CallManager, and a call that Home did not place brings Home up.
 */
public class CallService extends InCallService {

    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        CallManager.onCallAdded(this, call);
        CurrentCallState callState = CurrentCallState.getInstance();
        if (!callState.getFromHome()) {
            // FLAG_ACTIVITY_NEW_TASK is required because a service has no activity task of its own
            // to start into.
            startActivity(new Intent(this, Home.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        callState.setFromHome(false);
    }

    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        CallManager.onCallRemoved(call);
    }
}
