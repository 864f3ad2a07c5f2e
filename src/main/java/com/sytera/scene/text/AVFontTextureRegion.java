/*
 * Extends a texture region with the two per-glyph offsets that a bitmap font file provides.
 * AVTextObject reads them through the package-private getters to place each glyph and to compute
 * its advance as xOffset plus the region width.
 */
package com.sytera.scene.text;

import com.badlogic.gdx.graphics.Texture;
import com.sytera.texture.AVTextureRegion;

/**
 * One glyph of a bitmap font: its rectangle on the font texture plus the font file's offsets,
 * xOffset from the pen to the glyph's left edge and yOffset from the line's top down to the
 * glyph's top.
 */
public class AVFontTextureRegion extends AVTextureRegion
{
    private final int m_XOffset;
    private final int m_YOffset;

    public AVFontTextureRegion(Texture texture, int x, int y, int width, int height, int trimX, int trimY, int frameWidth,
            int frameHeight, int xOffset, int yOffset)
    {
        // The region fields go to the parent unchanged; only the two offsets are kept here.
        super(texture, x, y, width, height, trimX, trimY, frameWidth, frameHeight);
        m_XOffset = xOffset;
        m_YOffset = yOffset;
    }

    int getXOffset()
    {
        return m_XOffset;
    }

    int getYOffset()
    {
        return m_YOffset;
    }
}
