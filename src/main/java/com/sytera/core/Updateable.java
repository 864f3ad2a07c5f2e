/*
 * A single per-frame callback; deltaTime is the elapsed frame time that AVScreen.updateUpdateables
 * passes on.
 */
package com.sytera.core;

/**
 * Something stepped once a frame while registered with AVScreen.addUpdateable.
 */
public interface Updateable
{
    void update(float deltaTime);
}
