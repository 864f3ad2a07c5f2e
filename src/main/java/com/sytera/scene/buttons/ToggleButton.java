/*
 * Implements a touchable two-state switch whose subclass receives state changes through onToggle.
 * One sprite child shows the region that matches m_On. onClick is the only touch callback that
 * does anything: it flips the state, swaps the region and notifies the subclass. Press, release,
 * move and touch-up leave the switch unchanged.
 */
package com.sytera.scene.buttons;

import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;
import com.sytera.texture.AVTextureRegion;

/**
 * An on/off switch (bottom-left at the button's origin) showing offRegion when off and onRegion when
 * on. Each tap flips the state, swaps the picture and reports the new state to onToggle.
 */
public abstract class ToggleButton extends Entity implements Touchable
{
    private final AVTextureRegion m_OffRegion;
    private final AVTextureRegion m_OnRegion;
    private final AVSprite m_Sprite;
    private boolean m_On;

    public ToggleButton(AVTextureRegion offRegion, AVTextureRegion onRegion, boolean isOn)
    {
        m_OffRegion = offRegion;
        m_OnRegion = onRegion;
        m_On = isOn;
        // The starting picture matches isOn, so no onToggle call is needed at construction.
        m_Sprite = new AVSprite(isOn ? onRegion : offRegion);
        addChild(m_Sprite);
    }

    public void sendTouchInfo(float x, float y)
    {
    }

    public void onPress(float x, float y)
    {
    }

    public void onRelease(float x, float y)
    {
    }

    public void onClick(float x, float y)
    {
        // The state flips before the region swap and the callback, so onToggle receives the new
        // state; a switch that was off reports true.
        m_On = !m_On;
        m_Sprite.setTextureRegion(m_On ? m_OnRegion : m_OffRegion);
        onToggle(m_On);
    }

    public void onTouchUp(float x, float y)
    {
    }

    public abstract void onToggle(boolean isOn);
}
