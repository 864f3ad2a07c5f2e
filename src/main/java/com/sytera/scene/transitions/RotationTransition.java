/*
 * Animates an entity's rotation. begin fills an unset start from the target's current angle and an
 * unset end from the start, and apply interpolates between them linearly.
 */
package com.sytera.scene.transitions;

import com.sytera.scene.Entity;

/**
 * Turns an entity (through getRotation and setRotation) from a start to an end angle in degrees.
 * Angles are not wrapped, so 0 to 720 turns twice.
 */
public class RotationTransition extends Transition
{
    private final Entity m_Target;
    /**
     * NaN marks a value not set: the start then is the target's rotation when the transition
     * begins, and the end is the start.
     */
    private float m_Start = Float.NaN;
    private float m_End = Float.NaN;

    public RotationTransition(Entity target)
    {
        m_Target = target;
    }

    public void setStart(float r)
    {
        m_Start = r;
    }

    public void setEnd(float r)
    {
        m_End = r;
    }

    @Override
    protected void begin()
    {
        // Resolved when the transition starts, not at construction, so an earlier transition's
        // effect is included.
        if (Float.isNaN(m_Start))
        {
            m_Start = m_Target.getRotation();
        }
        if (Float.isNaN(m_End))
        {
            m_End = m_Start;
        }
    }

    @Override
    protected void apply(float p)
    {
        // For example, start 90 and end 0 give 45 at p = 0.5.
        m_Target.setRotation(lerp(m_Start, m_End, p));
    }
}
