/*
 * Adds full RGBA tinting to Layer by writing its protected colour fields, which Layer.draw
 * multiplies into the batch colour for the layer and its subtree.
 */
package com.sytera.scene;

/**
 * A layer that can be tinted: its tint (r, g, b, a) multiplies the colour of everything it draws,
 * its children included. Alpha is the same value that setAlpha sets.
 */
public class Entity extends Layer implements Tintable
{
    public Entity()
    {
    }

    @Override
    public void setTint(float r, float g, float b, float a)
    {
        // Alpha goes into the same field setAlpha writes, so the later of the two calls wins.
        m_Red = r;
        m_Green = g;
        m_Blue = b;
        m_Alpha = a;
    }

    /**
     * Takes the colour's alpha too, so a later setAlpha is needed to keep a different alpha.
     */
    @Override
    public void setTint(AVColor c)
    {
        setTint(c.r, c.g, c.b, c.a);
    }
}
