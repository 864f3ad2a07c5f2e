/*
 * Implements a touchable sprite button whose subclass supplies onClick. The constructor builds one
 * sprite child tinted with the unpressed colour. onPress switches that sprite to the pressed tint
 * and onRelease switches it back, so the tint follows the press. sendTouchInfo and onTouchUp do
 * nothing here.
 */
package com.sytera.scene.buttons;

import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;
import com.sytera.texture.AVTextureRegion;

/**
 * A sprite button (bottom-left at the button's origin) whose sprite takes the pressed tint while
 * a press lasts and the unpressed tint otherwise; a tap calls onClick.
 */
public abstract class TintButton extends Entity implements Touchable
{
    protected AVSprite m_Sprite;
    protected AVColor m_Pressed;
    protected AVColor m_Unpressed;

    public TintButton(AVTextureRegion region, AVColor unpressed, AVColor pressed)
    {
        m_Pressed = pressed;
        m_Unpressed = unpressed;
        m_Sprite = new AVSprite(region);
        // Starts in the unpressed tint, so the button looks idle until the first press.
        m_Sprite.setTint(unpressed);
        addChild(m_Sprite);
    }

    public void sendTouchInfo(float x, float y)
    {
    }

    public void onPress(float x, float y)
    {
        m_Sprite.setTint(m_Pressed);
    }

    public void onRelease(float x, float y)
    {
        m_Sprite.setTint(m_Unpressed);
    }

    public abstract void onClick(float x, float y);

    public void onTouchUp(float x, float y)
    {
    }
}
