/*
 * Abstract tap button whose single sprite sits at its origin as the first child. Every touch
 * callback except onClick does nothing, size and hit area come from Layer's child bounds and hit
 * test, and subclasses supply only the click.
 */
package com.sytera.scene.buttons;

import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;
import com.sytera.texture.AVTextureRegion;

/**
 * A sprite (bottom-left at the button's origin) that answers a tap with onClick. It is given one
 * region only and its sprites are often faded by tint transitions (capsule glow, top bar
 * displays), so it shows no pressed look of its own that could fight them.
 */
public abstract class SpriteButton extends Entity implements Touchable
{
    public SpriteButton(AVTextureRegion region)
    {
        // Added first, so children a subclass adds later draw on top of the sprite.
        addChild(new AVSprite(region));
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

    public abstract void onClick(float x, float y);

    public void onTouchUp(float x, float y)
    {
    }
}
