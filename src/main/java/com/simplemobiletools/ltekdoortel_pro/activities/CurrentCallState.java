package com.simplemobiletools.ltekdoortel_pro.activities;

public class CurrentCallState {
    static CurrentCallState ccs;

    /**
     * Because this flag is static, every instance shares it, not only the one returned by
     * getInstance.
     */
    static boolean fromHome;

    public void setFromHome(boolean val) {
        this.fromHome = val;
    }

    public void setData(){
        this.fromHome = false;
    }

    public boolean getFromHome() {
        return fromHome;
    }
    public boolean getFromHome2() {
        return fromHome;
    }

    public static CurrentCallState getInstance() {
        if (ccs == null) {
            ccs = new CurrentCallState();
            ccs.setData();
        }
        return ccs;
    }

}
