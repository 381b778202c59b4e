/*
 * The PhoneState that CallManager returns while it holds no call.
 */
package com.simplemobiletools.ltekdoortel_pro.helpers;

public class NoCall extends PhoneState {
}
