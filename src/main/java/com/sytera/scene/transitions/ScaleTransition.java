/*
 * Animates an entity's x and y scale. begin fills an unset start from the target's current scale
 * and an unset end from the start. apply interpolates each axis linearly and independently.
 */
package com.sytera.scene.transitions;

import com.sytera.scene.Entity;
import com.sytera.scene.transitions.eases.Ease;

/**
 * Scales an entity (through getScaleX/getScaleY and setScale) from a start to an end scale.
 */
public class ScaleTransition extends Transition
{
    private final Entity m_Target;
    /**
     * NaN marks a value not set: the start then is the target's scale when the transition begins,
     * and the end is the start.
     */
    private float m_StartX = Float.NaN, m_StartY = Float.NaN;
    private float m_EndX = Float.NaN, m_EndY = Float.NaN;

    public ScaleTransition(Entity target)
    {
        m_Target = target;
    }

    public void setStart(float x, float y)
    {
        m_StartX = x;
        m_StartY = y;
    }

    public void setEnd(float x, float y)
    {
        m_EndX = x;
        m_EndY = y;
    }

    public void setEase(Ease ease)
    {
        m_Ease = ease;
    }

    @Override
    protected void begin()
    {
        // Only x is tested because setStart always sets both axes together.
        if (Float.isNaN(m_StartX))
        {
            m_StartX = m_Target.getScaleX();
            m_StartY = m_Target.getScaleY();
        }
        if (Float.isNaN(m_EndX))
        {
            // With no end set, the scale stays where it began.
            m_EndX = m_StartX;
            m_EndY = m_StartY;
        }
    }

    @Override
    protected void apply(float p)
    {
        // For example, start 1 and end 2 give 1.25 at p = 0.25 on each axis.
        m_Target.setScale(lerp(m_StartX, m_EndX, p), lerp(m_StartY, m_EndY, p));
    }
}
