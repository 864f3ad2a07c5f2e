/*
 * Abstract callback; subclasses put the deferred work in the no-argument codeToRun.
 */
package com.sytera.scene.transitions;

/**
 * A piece of code handed over to run later: at the end of a transition, or when a callback
 * (network, platform, picture load) completes.
 */
public abstract class DelayedCode
{
    public DelayedCode()
    {
    }

    public abstract void codeToRun();
}
