/*
 * Animates a Tintable's colour. Start and end are stored as four-channel arrays filled by the
 * setters. apply interpolates every channel linearly and pushes the result to the target. There is
 * no begin step: the current tint is never read.
 */
package com.sytera.scene.transitions;

import com.sytera.scene.AVColor;
import com.sytera.scene.Tintable;

/**
 * Changes the tint (colour and alpha) of a Tintable from a start to an end tint, used for fades
 * and colour flashes. A Tintable cannot report its tint, so an unset start or end is opaque white
 * (every caller sets both).
 */
public class TintTransition extends Transition
{
    private final Tintable m_Target;
    /**
     * Channels are stored as r, g, b, a in that order; both arrays start at opaque white.
     */
    private final float[] m_Start = {1, 1, 1, 1};
    private final float[] m_End = {1, 1, 1, 1};

    public TintTransition(Tintable target)
    {
        m_Target = target;
    }

    public void setStartTint(float r, float g, float b, float a)
    {
        set(m_Start, r, g, b, a);
    }

    public void setStartTint(AVColor c)
    {
        set(m_Start, c.r, c.g, c.b, c.a);
    }

    public void setEndTint(float r, float g, float b, float a)
    {
        set(m_End, r, g, b, a);
    }

    public void setEndTint(AVColor c)
    {
        set(m_End, c.r, c.g, c.b, c.a);
    }

    @Override
    protected void apply(float p)
    {
        // For example, a fade with start alpha 1 and end alpha 0 gives alpha 0.7 at p = 0.3.
        m_Target.setTint(lerp(m_Start[0], m_End[0], p), lerp(m_Start[1], m_End[1], p),
                lerp(m_Start[2], m_End[2], p), lerp(m_Start[3], m_End[3], p));
    }

    private static void set(float[] tint, float r, float g, float b, float a)
    {
        tint[0] = r;
        tint[1] = g;
        tint[2] = b;
        tint[3] = a;
    }
}
