/*
 * Abstract callback; subclasses put the work in codeToRun, which receives the string payload.
 */
package com.sytera.scene.transitions;

/**
 * A callback that receives a string when it runs, for example a server reply or cloud data
 * (null when there is none).
 */
public abstract class StringDelayedCode
{
    public StringDelayedCode()
    {
    }

    public abstract void codeToRun(String data);
}
