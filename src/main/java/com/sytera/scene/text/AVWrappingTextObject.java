/*
 * Sets the wrap width after the base constructor's unwrapped layout and lays out again; changing
 * the line spacing also lays out again.
 */
package com.sytera.scene.text;

import com.sytera.scene.AVColor;

/**
 * Text that breaks into lines at spaces to stay within a width (in its own unscaled units, so
 * callers divide the on-screen width by the scale they will set). Lines stack downwards from the
 * top of the block, lineSpacing apart.
 */
public class AVWrappingTextObject extends AVTextObject
{
    public AVWrappingTextObject(AVFont font, String text, float width)
    {
        super(font, text);
        m_WrapWidth = width;
        // The base constructor laid out before m_WrapWidth was set, so this second pass applies
        // the wrap.
        layout();
    }

    /**
     * Extra space between lines, in unscaled units.
     */
    public void setLineSpacing(float spacing)
    {
        m_LineSpacing = spacing;
        layout();
    }

    /**
     * Gives the glyphs these colours in turn, e.g. a rainbow across the letters.
     */
    public void setColors(AVColor[] colors)
    {
        // No relayout is needed, because colours are read only while drawing.
        m_Colors = colors;
    }
}
