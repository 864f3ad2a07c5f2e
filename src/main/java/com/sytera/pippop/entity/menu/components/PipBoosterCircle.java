/*
 * Shows a ring-shaped slot for one position in Settings.currentBoosters and lets the player clear
 * it. setBooster swaps the icon sprite for a booster type, or removes it for -1. onClick resets
 * that settings entry to Boosters.NONE and removes the icon, playing a sound only when an icon was
 * showing; the other touch callbacks do nothing.
 */
package com.sytera.pippop.entity.menu.components;

import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.Boosters;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;

public class PipBoosterCircle extends Entity implements Touchable
{

    private AVSprite m_Icon;
    /**
     * Index into Settings.currentBoosters that a click clears.
     */
    private int m_Position;

    public PipBoosterCircle(int pPosition)
    {
        m_Position = pPosition;

        final AVSprite ring = new AVSprite(Assets.menu.getTextureRegion("menuBoosterSlotCircle"));
        addChild(ring);
    }

    public void setBooster(int pType)
    {
        if (m_Icon != null)
            removeChild(m_Icon);
        m_Icon = null;

        if (pType != -1)
        {
            // Types are 0-based and sprite names 1-based and padded to two digits: type 0 gives
            // "buttonBooster01", type 9 gives "buttonBooster10".
            int i = pType + 1;
            m_Icon = new AVSprite(Assets.menu.getTextureRegion("buttonBooster" + (i > 9 ? "" : "0") + i));
            m_Icon.setScale(0.8f);
            m_Icon.setPosition(getWidth() / 2 - m_Icon.getWidth() / 2, getHeight() / 2 - m_Icon.getHeight() / 2);
            addChild(m_Icon);
        }
    }

    /*
     * =======TOUCHABLE==========
     */
    @Override
    public void sendTouchInfo(float pTouchX, float pTouchY)
    {

    }

    @Override
    public void onPress(float pTouchX, float pTouchY)
    {
    }

    @Override
    public void onRelease(float pTouchX, float pTouchY)
    {
    }

    @Override
    public void onClick(float pTouchX, float pTouchY)
    {
        // The settings entry is reset even when the slot is already empty.
        Settings.currentBoosters[m_Position] = Boosters.NONE;

        if (m_Icon != null)
        {
            AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
            removeChild(m_Icon);
            m_Icon = null;
        }
    }

    @Override
    public void onTouchUp(float pTouchX, float pTouchY)
    {

    }
}
