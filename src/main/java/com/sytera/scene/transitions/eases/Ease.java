/*
 * Base of the ease hierarchy and also its linear default; Transition calls apply each frame with
 * the time fraction and feeds the result to its subclass.
 */
package com.sytera.scene.transitions.eases;

/**
 * Easing curve of a transition: maps the linear progress of a transition (0 at its start, 1 at
 * its end) to the progress actually shown. This base curve is linear; subclasses shape it.
 */
public class Ease
{
    /**
     * Which end of the motion the curve shapes. OUT (the only direction any caller asks for) is
     * also what the curves do when it is left unset, because every unset use is a pop-in or drop-in
     * that must settle at its end.
     */
    public Ease.Type type;

    public enum Type
    {
        OUT
    }

    /**
     * Eased progress for a linear progress t in 0..1. It must give 0 at 0 and 1 at 1; in between
     * it may leave 0..1 (overshoot).
     */
    public float apply(float t)
    {
        // Identity, so a transition left with the default moves at constant speed.
        return t;
    }
}
