/*
 * A pressable button built from a centred sprite plus any children callers add. The layer's own
 * origin is the button centre, while setPosition, getX and getY translate to and from the
 * bottom-left corner. onPress and onRelease flip a pressed flag, and draw reads it to scale the
 * button down briefly about its centre. Tint goes to the sprite alone and size comes from the
 * sprite alone.
 */
package com.sytera.scene.buttons;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;
import com.sytera.texture.AVTextureRegion;

/**
 * A sprite button that shrinks while pressed. Its sprite and the children callers add are laid
 * out around the button's centre, so scaling (the press, pulse transitions) keeps it in place;
 * setPosition, getX and getY still speak of the bottom-left corner, like every other entity.
 * Subclasses override onClick (pressed and released on the button) or onRelease (any release of
 * a press that began on it, e.g. scroll rows that check the drag distance themselves).
 */
public class ScaleButton extends Entity implements Touchable
{
    protected AVSprite m_Sprite;

    /**
     * Drawn size while pressed, as a fraction of the normal size: the constructor's scaleAmount is
     * the percentage it shrinks by (15 for buttons, 6 for wide list rows).
     */
    private final float m_PressedScale;
    private boolean m_Pressed;

    public ScaleButton(AVTextureRegion region, float scaleAmount)
    {
        // Percent to factor: scaleAmount 15 draws the pressed button at 0.85 of its size.
        m_PressedScale = 1 - scaleAmount / 100f;
        m_Sprite = new AVSprite(region);
        // Centres the sprite on the button origin: a 100 by 40 sprite sits at (-50, -20).
        m_Sprite.setPosition(-m_Sprite.getWidth() / 2, -m_Sprite.getHeight() / 2);
        // Added first, so it draws behind anything added later.
        addChild(m_Sprite);
    }

    /**
     * The shrink is applied only while drawing, so the button's scale, size and touch area stay
     * what callers and transitions set.
     */
    @Override
    public void draw(SpriteBatch batch)
    {
        if (!m_Pressed)
        {
            super.draw(batch);
            return;
        }
        // The real scale is saved and put back right after drawing; since the content is centred
        // on the origin, the shrink keeps the centre in place.
        final float sx = scaleX;
        final float sy = scaleY;
        scaleX = sx * m_PressedScale;
        scaleY = sy * m_PressedScale;
        super.draw(batch);
        scaleX = sx;
        scaleY = sy;
    }

    @Override
    public void setPosition(float x, float y)
    {
        // Turns the bottom-left corner into the centre using the current scaled size, so a later
        // scale change moves the corner; a 100 by 40 button placed at (0,0) stores (50, 20).
        super.setPosition(x + getWidth() / 2, y + getHeight() / 2);
    }

    @Override
    public float getX()
    {
        // Undoes the shift made in setPosition, so it returns the corner given there while the
        // scale stays the same.
        return super.getX() - getWidth() / 2;
    }

    @Override
    public float getY()
    {
        return super.getY() - getHeight() / 2;
    }

    /**
     * Takes off the children callers added but keeps the button's own sprite at the back, as the
     * top bar rebuilds its capsule button's contents this way.
     */
    @Override
    public void removeAllChildren()
    {
        super.removeAllChildren();
        // The list is empty at this point, so the sprite goes back at index 0, the back.
        addChild(m_Sprite);
    }

    @Override
    public float getWidth()
    {
        // Measured from the sprite alone, so labels or icons reaching past it do not change size,
        // position or centring.
        return m_Sprite.getWidth() * scaleX;
    }

    @Override
    public float getHeight()
    {
        return m_Sprite.getHeight() * scaleY;
    }

    /**
     * Only the sprite is tinted; labels added on top keep their own colour.
     */
    @Override
    public void setTint(float r, float g, float b, float a)
    {
        // Layer's own tint fields stay at 1 here, while setAlpha, which is not overridden, still
        // fades the whole button with its labels.
        m_Sprite.setTint(r, g, b, a);
    }

    @Override
    public void setTint(AVColor c)
    {
        m_Sprite.setTint(c);
    }

    public void sendTouchInfo(float x, float y)
    {
    }

    public void onPress(float x, float y)
    {
        // Read by draw on the next frame; nothing else changes.
        m_Pressed = true;
    }

    public void onRelease(float x, float y)
    {
        m_Pressed = false;
    }

    public void onClick(float x, float y)
    {
    }

    public void onTouchUp(float x, float y)
    {
    }

    /**
     * Back to the normal size without a release, for buttons whose own code ends the press.
     */
    public void unpress()
    {
        // Clears the same flag as onRelease without any other release handling.
        m_Pressed = false;
    }
}
