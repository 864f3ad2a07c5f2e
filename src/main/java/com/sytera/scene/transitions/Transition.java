/*
 * Drives the timing shared by every property animation: update counts elapsed seconds, turns them
 * into a 0..1 fraction, passes that through the ease and hands the result to the subclass's apply.
 * Subclasses supply only begin, which reads start values, and apply, which writes the target. The
 * base keeps the started and finished flags, so begin and the completion code each run exactly
 * once.
 */
package com.sytera.scene.transitions;

import com.sytera.scene.transitions.eases.Ease;

/**
 * A timed change of one property of a target, stepped once a frame by update (AVScreen runs the
 * registered ones). It starts on its first update, runs over its duration along its ease, lands
 * exactly on its end value and then runs its completion code once.
 */
public abstract class Transition
{
    /**
     * Shared by every transition that keeps the default ease.
     */
    private static final Ease LINEAR = new Ease();

    /**
     * Set by the subclasses that offer setEase; the others stay linear.
     */
    protected Ease m_Ease = LINEAR;

    private float m_Duration;
    private float m_Time;
    private boolean m_Started;
    private boolean m_Finished;
    private DelayedCode m_OnComplete;

    /**
     * Seconds from the first update to the end value. Zero (the default) ends on the first update.
     */
    public void setDuration(float duration)
    {
        m_Duration = duration;
    }

    public void setOnComplete(DelayedCode code)
    {
        m_OnComplete = code;
    }

    /**
     * Advances the transition by deltaTime seconds. Once finished it does nothing more, so callers
     * that keep stepping it (AVGame's delayed list never drops entries) do not run the code again.
     * The finished flag is set before the code runs, because that code often adds or removes
     * transitions.
     */
    public void update(float deltaTime)
    {
        if (m_Finished)
        {
            return;
        }
        if (!m_Started)
        {
            m_Started = true;
            begin();
        }
        m_Time += deltaTime;
        // Example: with a duration of 0.5 and steps of 0.2, the progress is 0.4, then 0.8, and the
        // third step reaches 0.6 and ends. With a zero duration, a non-negative time is never
        // below it, so the division below is not reached.
        if (m_Time < m_Duration)
        {
            apply(m_Ease.apply(m_Time / m_Duration));
            return;
        }
        // Time past the end is not carried over; the last frame snaps to exactly 1, whatever the
        // ease would give there.
        apply(1);
        m_Finished = true;
        if (m_OnComplete != null)
        {
            m_OnComplete.codeToRun();
        }
    }

    /**
     * Whether the end value has been reached; AVScreen drops finished transitions.
     */
    public boolean isFinished()
    {
        return m_Finished;
    }

    /**
     * Called on the first update, so start values left unset are read from the target as it is
     * when the transition really begins rather than when it was built.
     */
    protected void begin()
    {
    }

    /**
     * Puts the target at the eased progress p (exactly 1 at the end, may overshoot before).
     */
    protected abstract void apply(float p);

    /**
     * Value at progress p between a and b, exactly b when p is 1 (a + (b - a) can differ from b in
     * the last bit).
     */
    protected static float lerp(float a, float b, float p)
    {
        // Example: lerp(10, 20, 0.5) gives 15, and at p = 1 it returns b itself.
        return p == 1 ? b : a + (b - a) * p;
    }
}
