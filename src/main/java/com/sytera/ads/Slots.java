/*
 * Plain holder for the slot array read from the ad configuration; it has no behaviour of its own.
 */
package com.sytera.ads;

/**
 * The ad configuration: every slot the ad server lists. A null array means none was loaded yet.
 */
public class Slots
{
    public Slot[] slots;

    public Slots()
    {
    }
}
