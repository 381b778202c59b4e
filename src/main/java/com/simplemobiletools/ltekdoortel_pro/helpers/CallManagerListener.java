/*
 * Contract through which CallManager reports the current call and each change to it.
 */
package com.simplemobiletools.ltekdoortel_pro.helpers;

import android.telecom.Call;

public interface CallManagerListener {
    void onStateChanged();

    /** The call is null once it has been removed. */
    void onPrimaryCallChanged(Call call);
}
