package com.simplemobiletools.ltekdoortel_pro.helpers;

/** What CallManager holds: no call, or a single call. */
public abstract class PhoneState {
}
