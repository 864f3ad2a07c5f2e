/*
 * Wraps an atlas rectangle with the trim data needed to place it in its untrimmed frame. The
 * constructor takes the packer's rectangle and trim values, getFrameWidth and getFrameHeight give
 * sprites their size, and draw turns the trim into an offset inside the frame before calling
 * SpriteBatch. The overridden setters route every change through setRegion, so cropping and the
 * frame size stay in step.
 */
package com.sytera.texture;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;

/**
 * Rectangle of an atlas texture (pixels, y down from the texture's top-left) inside a frame, the
 * image's size before the packer trimmed its empty border. Sprites take the frame as their size
 * and draw the rectangle at its place in it.
 * <p>
 * Unlike libGDX's TextureRegion, setRegionX/Y move the whole rectangle and keep its size, and a
 * change of width or height changes the frame by the same amount: a copy cropped to part of its
 * width (a fill bar) draws and measures as that part.
 */
public class AVTextureRegion extends TextureRegion
{
    /**
     * Drawing temporary; drawing happens on the GL thread only.
     */
    private static final Affine2 s_Transform = new Affine2();

    /**
     * Negated offsets of the rectangle's top-left inside the frame, as TextureManager stores them.
     */
    private final int m_TrimX;
    private final int m_TrimY;
    /**
     * Not final, because setRegionWidth and setRegionHeight move them together with the rectangle.
     */
    private int m_FrameWidth;
    private int m_FrameHeight;

    public AVTextureRegion(Texture texture, int x, int y, int width, int height, int trimX, int trimY, int frameWidth,
            int frameHeight)
    {
        super(texture, x, y, width, height);
        m_TrimX = trimX;
        m_TrimY = trimY;
        m_FrameWidth = frameWidth;
        m_FrameHeight = frameHeight;
    }

    /**
     * Shared regions are copied before they are cropped.
     */
    public AVTextureRegion copy()
    {
        return new AVTextureRegion(getTexture(), getRegionX(), getRegionY(), getRegionWidth(), getRegionHeight(), m_TrimX,
                m_TrimY, m_FrameWidth, m_FrameHeight);
    }

    @Override
    public void setRegionX(int x)
    {
        setRegion(x, getRegionY(), getRegionWidth(), getRegionHeight());
    }

    @Override
    public void setRegionY(int y)
    {
        setRegion(getRegionX(), y, getRegionWidth(), getRegionHeight());
    }

    @Override
    public void setRegionWidth(int w)
    {
        // Example: a 100-wide rectangle in a 120-wide frame, cropped to 60, gives a frame of 80
        // and keeps the 20 pixels of border.
        m_FrameWidth += w - getRegionWidth();
        setRegion(getRegionX(), getRegionY(), w, getRegionHeight());
    }

    @Override
    public void setRegionHeight(int h)
    {
        m_FrameHeight += h - getRegionHeight();
        setRegion(getRegionX(), getRegionY(), getRegionWidth(), h);
    }

    /**
     * Trims one pixel off every edge, so linear filtering does not pull in the neighbouring
     * images of the atlas when the region is stretched.
     */
    public void shrinkOnePixel()
    {
        // X and Y move first without changing the size, then width and height drop by 2: a 50 x 40
        // rectangle at (10, 10) becomes 48 x 38 at (11, 11), with a frame 2 smaller each way.
        setRegionX(getRegionX() + 1);
        setRegionY(getRegionY() + 1);
        setRegionWidth(getRegionWidth() - 2);
        setRegionHeight(getRegionHeight() - 2);
    }

    public int getFrameWidth()
    {
        return m_FrameWidth;
    }

    public int getFrameHeight()
    {
        return m_FrameHeight;
    }

    /**
     * Draws the rectangle at its place in a frame whose bottom-left corner is the transform's
     * origin.
     */
    public void draw(SpriteBatch batch, Affine2 transform)
    {
        int w = getRegionWidth();
        int h = getRegionHeight();
        // An empty rectangle, such as a bar cropped to nothing, draws nothing.
        if (w == 0 || h == 0)
        {
            return;
        }
        // Offsets from the frame's bottom-left: a trimX of -5 gives left 5, and a frame height of
        // 100 with trimY -10 and h 80 gives bottom 100 - 10 - 80 = 10, the empty rows below the
        // image, since texture y runs down while the frame's y runs up.
        float left = -m_TrimX;
        float bottom = m_FrameHeight + m_TrimY - h;
        if (left == 0 && bottom == 0)
        {
            // With no offset, the caller's transform is used as it is, without a copy.
            batch.draw(this, w, h, transform);
        }
        else
        {
            // Copying into s_Transform leaves the caller's transform unchanged; translate
            // post-multiplies, so the offset is in frame units and follows the transform's scale
            // and rotation.
            batch.draw(this, w, h, s_Transform.set(transform).translate(left, bottom));
        }
    }
}
