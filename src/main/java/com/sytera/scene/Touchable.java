/*
 * Touch callbacks a screen delivers to on-screen objects in global game coordinates; contains
 * decides whether the object takes part in a touch, and the other methods report press, movement,
 * release, click and touch-up.
 */
package com.sytera.scene;

/**
 * Something the screen passes touches to. All coordinates are global game coordinates (centred
 * on 0,0, y up).
 */
public interface Touchable
{
    /**
     * True when the point lies on this object.
     */
    boolean contains(float x, float y);

    /**
     * Where a touch that is down currently is.
     */
    void sendTouchInfo(float x, float y);

    void onPress(float x, float y);

    void onRelease(float x, float y);

    void onClick(float x, float y);

    void onTouchUp(float x, float y);
}
