/*
 * A Transition whose apply does nothing; its only effect is the DelayedCode passed to
 * setOnComplete.
 */
package com.sytera.scene.transitions;

/**
 * A transition with no target: a timer that runs its code once, after its duration (on the next
 * update when no duration is set, which callers use to defer work out of a touch callback).
 */
public class CodeOnEndOfTransition extends Transition
{
    public CodeOnEndOfTransition(DelayedCode code)
    {
        setOnComplete(code);
    }

    @Override
    protected void apply(float p)
    {
    }
}
