/*
 * Lets code change the colour of any entity, through either the component setter or the AVColor
 * one, without knowing its concrete class.
 */
package com.sytera.scene;

/**
 * Something whose colour and alpha can be set, e.g. by a TintTransition.
 */
public interface Tintable
{
    void setTint(float r, float g, float b, float a);

    void setTint(AVColor c);
}
