package com.sytera.ads;



public class Slots {
    public Slots() {}
    public Slot[] slots;
}
