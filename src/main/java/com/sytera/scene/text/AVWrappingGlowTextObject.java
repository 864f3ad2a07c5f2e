/*
 * Overrides layout to move the block origin so its top centre sits at the object's position. Every
 * layout path runs this override, so the offset follows changes to the text, width and spacing.
 */
package com.sytera.scene.text;

/**
 * Wrapping text with a glow, for banners. Unlike the other text objects its position is the top
 * centre of the block: banners place it at x 0 and half its height up to centre it on their
 * origin, and pop it in by scaling and turning about that point.
 */
public class AVWrappingGlowTextObject extends AVWrappingTextObject
{
    public AVWrappingGlowTextObject(AVFont font, AVFont glowFont, String text, float width)
    {
        super(font, text, width);
        m_GlowFont = glowFont;
    }

    @Override
    protected void layout()
    {
        super.layout();
        // A block 120 wide and 40 high gets origin (-60, -40), so it spans x -60..60 and y -40..0.
        m_OriginX = -m_LayoutWidth / 2;
        m_OriginY = -m_LayoutHeight;
    }
}
