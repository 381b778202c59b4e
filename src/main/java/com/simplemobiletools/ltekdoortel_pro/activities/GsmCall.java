/*
 * Immutable value pairing a call Status with a display name. Both fields are final and set only by
 * the constructor.
 */
package com.simplemobiletools.ltekdoortel_pro.activities;

public class GsmCall {
    private final Status status;
    private final String displayName;

    public GsmCall(Status status, String displayName) {
        this.status = status;
        this.displayName = displayName;

    }



    public final Status getStatus() {
        return this.status;
    }

    public final String getDisplayName() {
        return this.displayName;
    }


    public enum Status {
        CONNECTING,
        DIALING,
        RINGING,
        ACTIVE,
        DISCONNECTED,
        UNKNOWN
    }


}
