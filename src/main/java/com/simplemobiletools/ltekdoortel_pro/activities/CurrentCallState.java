/*
 * Holds one boolean, fromHome, that callers set, clear and read through a lazily created shared
 * instance. The flag is static, so every instance sees the same value.
 */
package com.simplemobiletools.ltekdoortel_pro.activities;

public class CurrentCallState {
    static CurrentCallState instance;

    static boolean fromHome;

    public void setFromHome(boolean val) {
        fromHome = val;
    }

    public void clearFromHome(){
        fromHome = false;
    }

    public boolean getFromHome() {
        return fromHome;
    }

    public static CurrentCallState getInstance() {
        if (instance == null) {
            instance = new CurrentCallState();
            instance.clearFromHome();
        }
        return instance;
    }

}
