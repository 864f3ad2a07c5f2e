package com.sytera.ads;

import com.badlogic.gdx.Preferences;

public class Slot {
    public Slot() {}
    public String slotid;
    public String adurl;
    public String imgurl;
    public boolean needToUpdate(Preferences prefs) {return false;}
    public void save(Preferences prefs) {}
}
