/*
 * A leaf entity that draws a single texture region. Layer.draw hands it the full local transform
 * and the tinted batch colour, and drawSelf only forwards them to the region. Size and hit testing
 * are both taken from the region's frame, so with a null region the sprite is invisible, zero
 * sized and never hit.
 */
package com.sytera.scene;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Affine2;
import com.sytera.texture.AVTextureRegion;

/**
 * Draws one texture region. Its position is the bottom-left corner of the region's frame and its
 * size is the frame size times its scale (negative when mirrored). A null region draws nothing
 * and has no size.
 */
public class AVSprite extends Entity
{
    /**
     * The tint's colour, kept in step with setTint so transitions can start from it.
     */
    public float r = 1;
    public float g = 1;
    public float b = 1;
    private AVTextureRegion m_Region;

    public AVSprite(AVTextureRegion region)
    {
        m_Region = region;
    }

    /**
     * Shows a whole texture, e.g. a downloaded profile picture.
     */
    public AVSprite(Texture texture)
    {
        if (texture != null)
        {
            // A null texture leaves the region null, so the sprite simply draws nothing.
            int w = texture.getWidth();
            int h = texture.getHeight();
            m_Region = new AVTextureRegion(texture, 0, 0, w, h, 0, 0, w, h);
        }
    }

    public void setTextureRegion(AVTextureRegion region)
    {
        m_Region = region;
    }

    @Override
    public void setTint(float r, float g, float b, float a)
    {
        // The super call stores the tint Layer.draw applies; the public fields copy only r, g and
        // b, since alpha is already held in the layer's own alpha.
        super.setTint(r, g, b, a);
        this.r = r;
        this.g = g;
        this.b = b;
    }

    @Override
    public float getWidth()
    {
        // Scaling happens here because the frame size is unscaled; a negative scaleX gives a
        // negative width.
        return m_Region == null ? 0 : m_Region.getFrameWidth() * scaleX;
    }

    @Override
    public float getHeight()
    {
        return m_Region == null ? 0 : m_Region.getFrameHeight() * scaleY;
    }

    @Override
    protected void drawSelf(SpriteBatch batch, Affine2 transform)
    {
        if (m_Region != null)
        {
            // The transform already holds position, pivot, rotation and scale, so the region draws
            // in place without changing the batch matrix.
            m_Region.draw(batch, transform);
        }
    }

    @Override
    protected boolean containsLocal(double localX, double localY)
    {
        // The point arrives with scale and rotation undone by getLocal, so it is compared against
        // the unscaled frame, edges included.
        return m_Region != null && localX >= 0 && localY >= 0 && localX <= m_Region.getFrameWidth()
                && localY <= m_Region.getFrameHeight();
    }
}
