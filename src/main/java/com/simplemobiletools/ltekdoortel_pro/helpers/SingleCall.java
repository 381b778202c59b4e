/*
 * The PhoneState wrapping the call that CallManager currently holds.
 */
package com.simplemobiletools.ltekdoortel_pro.helpers;

import android.telecom.Call;

public class SingleCall extends PhoneState {
    public final Call call;

    public SingleCall(Call call) {
        this.call = call;
    }
}
