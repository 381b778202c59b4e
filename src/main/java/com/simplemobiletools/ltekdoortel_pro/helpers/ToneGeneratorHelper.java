/*
 * Stores a context and a tone length in milliseconds, both set once in the constructor and final
 * afterwards.
 */
package com.simplemobiletools.ltekdoortel_pro.helpers;

import android.content.Context;

/** Local DTMF feedback of a fixed length in milliseconds. */
public class ToneGeneratorHelper {
    private final Context context;
    private final long toneLengthMs;

    public ToneGeneratorHelper(Context context, long toneLengthMs) {
        this.context = context;
        this.toneLengthMs = toneLengthMs;
    }
}
