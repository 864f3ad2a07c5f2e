/*
 * Animates an entity's position along a path. The setters fill NaN-marked fields, and begin
 * resolves the unset ones from the target when the transition starts. apply then places the target
 * for progress p: along a quadratic bezier when a control point is set, otherwise by linear
 * interpolation.
 */
package com.sytera.scene.transitions;

import com.sytera.scene.Entity;
import com.sytera.scene.transitions.eases.Ease;

/**
 * Moves an entity (through getX/getY and setPosition) from a start to an end position, in a
 * straight line or along a quadratic bezier curve through a control point.
 */
public class MoveTransition extends Transition
{
    private final Entity m_Target;
    /**
     * NaN marks a value not set: the start then is the target's position when the move begins,
     * the end is the start, and without a control point the path is straight.
     */
    private float m_StartX = Float.NaN, m_StartY = Float.NaN;
    private float m_EndX = Float.NaN, m_EndY = Float.NaN;
    private float m_BezierX = Float.NaN, m_BezierY = Float.NaN;

    public MoveTransition(Entity target)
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

    /**
     * Control point of a quadratic bezier path: the path leaves the start heading for it and
     * arrives at the end coming from it, without passing through it.
     */
    public void setBezier(float x, float y)
    {
        m_BezierX = x;
        m_BezierY = y;
    }

    public void setEase(Ease ease)
    {
        // Stored in the ease field inherited from Transition.
        m_Ease = ease;
    }

    @Override
    protected void begin()
    {
        // Only x is tested because setStart always sets both coordinates together.
        if (Float.isNaN(m_StartX))
        {
            m_StartX = m_Target.getX();
            m_StartY = m_Target.getY();
        }
        if (Float.isNaN(m_EndX))
        {
            // With no end set, the end equals the start and the target stays put, unless a bezier
            // control point bends the path out and back.
            m_EndX = m_StartX;
            m_EndY = m_StartY;
        }
    }

    @Override
    protected void apply(float p)
    {
        if (Float.isNaN(m_BezierX))
        {
            // Straight path: each coordinate is interpolated on its own.
            m_Target.setPosition(lerp(m_StartX, m_EndX, p), lerp(m_StartY, m_EndY, p));
            return;
        }
        // B(p) = (1-p)^2 S + 2(1-p)p C + p^2 E, which is exactly E at p = 1.
        final float q = 1 - p;
        m_Target.setPosition(q * q * m_StartX + 2 * q * p * m_BezierX + p * p * m_EndX,
                q * q * m_StartY + 2 * q * p * m_BezierY + p * p * m_EndY);
    }
}
