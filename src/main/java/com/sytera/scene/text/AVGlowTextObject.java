/*
 * Implements plain text with a glow: the constructor sets m_GlowFont after the base layout. Glyph
 * positions come from the main font only, and drawing skips glyphs the glow font lacks.
 */
package com.sytera.scene.text;

/**
 * Single-line text with a glow: the glow font's glyphs are drawn behind the text's at the same pen
 * positions, both in the text's tint.
 */
public class AVGlowTextObject extends AVTextObject
{
    public AVGlowTextObject(AVFont font, AVFont glowFont, String text)
    {
        super(font, text);
        m_GlowFont = glowFont;
    }
}
