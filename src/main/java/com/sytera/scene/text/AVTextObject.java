/*
 * Lays out and draws bitmap text as a scene entity. layout splits the text at newlines, wraps each
 * paragraph, measures the lines through measure and advance, and stores a Glyph for every drawable
 * character with its pen x and line top. drawSelf then replays that list, once with the glow font
 * and once with the main font. Subclasses change settings through the protected fields and must
 * call layout afterwards, because drawing, size and hit testing read only the cached glyphs and
 * layout sizes.
 */
package com.sytera.scene.text;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Affine2;
import com.sytera.scene.AVColor;
import com.sytera.scene.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap text laid out from an AVFont's glyphs. Its position is the bottom-left corner of the
 * text block; the block is as wide as the widest line and one font line high per line (plus the
 * line spacing between lines). Each glyph advances the pen by its x offset plus its width, and
 * characters the font lacks are left out. "\n" starts a new line.
 */
public class AVTextObject extends Entity
{
    /**
     * Drawing temporary; drawing happens on the GL thread only.
     */
    private static final Affine2 s_Glyph = new Affine2();

    /**
     * The only String field, so tools that read a text object's text find it first.
     */
    private String m_Text;
    /**
     * May be null; layout then gives an empty zero-size block.
     */
    protected final AVFont m_Font;
    /**
     * Drawn first, at the same pen positions, so it shows behind the text; null for plain text.
     */
    protected AVFont m_GlowFont;
    protected AVText.Justification m_Justification = AVText.Justification.LEFT;
    /**
     * Greatest line width in unscaled units before a line breaks at a space; 0 never breaks.
     */
    protected float m_WrapWidth;
    /**
     * Added between lines only, never after the last one.
     */
    protected float m_LineSpacing;
    /**
     * Colours given to the glyphs in turn (multiplied with the tint), or null.
     */
    protected AVColor[] m_Colors;
    /**
     * Bottom-left corner of the text block in the text's own space.
     */
    protected float m_OriginX;
    protected float m_OriginY;
    /**
     * Size of the laid-out block in unscaled units; set only by layout.
     */
    protected float m_LayoutWidth;
    protected float m_LayoutHeight;
    /**
     * Rebuilt from scratch by every layout call.
     */
    private final List<Glyph> m_Glyphs = new ArrayList<Glyph>();

    public AVTextObject(AVFont font, String text)
    {
        m_Font = font;
        // Null is stored as empty, so layout can always split the text.
        m_Text = text == null ? "" : text;
        layout();
    }

    public void setText(String text)
    {
        if (text == null)
        {
            text = "";
        }
        // Unchanged text skips the relayout.
        if (!text.equals(m_Text))
        {
            m_Text = text;
            layout();
        }
    }

    public void setJustification(AVText.Justification j)
    {
        m_Justification = j;
        layout();
    }

    public float getR()
    {
        return m_Red;
    }

    public float getG()
    {
        return m_Green;
    }

    public float getB()
    {
        return m_Blue;
    }

    @Override
    public float getWidth()
    {
        // Scales the unscaled layout size, e.g. a layout width of 50 at scaleX 2 gives 100.
        return m_LayoutWidth * scaleX;
    }

    @Override
    public float getHeight()
    {
        return m_LayoutHeight * scaleY;
    }

    /**
     * Breaks the text into lines and places every glyph the font has. Runs whenever the text or a
     * layout setting changes.
     */
    protected void layout()
    {
        m_Glyphs.clear();
        if (m_Font == null)
        {
            m_LayoutWidth = 0;
            m_LayoutHeight = 0;
            return;
        }
        List<String> lines = new ArrayList<String>();
        // The -1 limit keeps trailing empty pieces, so "a\n" gives two lines and the empty second
        // line still adds height.
        for (String paragraph : m_Text.split("\n", -1))
        {
            wrap(paragraph, lines);
        }
        float[] widths = new float[lines.size()];
        m_LayoutWidth = 0;
        for (int i = 0; i < widths.length; i++)
        {
            widths[i] = measure(lines.get(i));
            m_LayoutWidth = Math.max(m_LayoutWidth, widths[i]);
        }
        float lineHeight = m_Font.getLineHeight();
        // For example, 3 lines with line height 20 and spacing 4 give 60 + 8 = 68; empty text
        // still yields one empty line, so the height is one line.
        m_LayoutHeight = lines.size() * lineHeight + (lines.size() - 1) * m_LineSpacing;

        int index = 0;
        for (int i = 0; i < widths.length; i++)
        {
            String line = lines.get(i);
            float top = m_LayoutHeight - i * (lineHeight + m_LineSpacing);
            // Centring offsets by half the spare width, e.g. a 60 wide line in a 100 wide block
            // starts at 20.
            float pen = m_Justification == AVText.Justification.CENTER ? (m_LayoutWidth - widths[i]) / 2 : 0;
            // Steps by code point, so a surrogate pair is one character.
            for (int j = 0; j < line.length(); j += Character.charCount(line.codePointAt(j)))
            {
                int code = line.codePointAt(j);
                // Characters the font lacks get no Glyph and take no colour index, but the pen
                // still advances; a missing space still leaves its fallback gap.
                if (m_Font.getTextureRegion(code) != null)
                {
                    m_Glyphs.add(new Glyph(code, pen, top, index++));
                }
                pen += advance(code);
            }
        }
    }

    /**
     * Greedy wrap: words (runs between spaces, or single CJK characters, which need no spaces to
     * break) go on the line while it stays within the wrap width. A word wider than the wrap
     * width gets a line of its own and makes the block wider.
     */
    private void wrap(String paragraph, List<String> lines)
    {
        // Without a wrap width each paragraph is a single line.
        if (m_WrapWidth <= 0)
        {
            lines.add(paragraph);
            return;
        }
        StringBuilder line = new StringBuilder();
        float width = 0;
        int i = 0;
        while (i < paragraph.length())
        {
            // Counts the spaces before the next word; they are kept only if that word stays on the
            // line.
            int spaces = 0;
            while (i < paragraph.length() && paragraph.charAt(i) == ' ')
            {
                spaces++;
                i++;
            }
            int start = i;
            // A code point that isIdeograph accepts forms a word of its own.
            if (i < paragraph.length() && isIdeograph(paragraph.codePointAt(i)))
            {
                i += Character.charCount(paragraph.codePointAt(i));
            }
            else
            {
                // Any other word runs until a space or an ideograph.
                while (i < paragraph.length() && paragraph.charAt(i) != ' ' && !isIdeograph(paragraph.codePointAt(i)))
                {
                    i += Character.charCount(paragraph.codePointAt(i));
                }
            }
            String word = paragraph.substring(start, i);
            float gap = spaces * advance(' ');
            float wordWidth = measure(word);
            // For example, with wrap width 100, line width 80, one 10 wide space and a 20 wide
            // word, 110 > 100 breaks the line and drops the spaces. An empty line always takes the
            // word, so an over-wide word is never split.
            if (line.length() > 0 && width + gap + wordWidth > m_WrapWidth)
            {
                lines.add(line.toString());
                line.setLength(0);
                width = 0;
            }
            else
            {
                for (int s = 0; s < spaces; s++)
                {
                    line.append(' ');
                }
                width += gap;
            }
            line.append(word);
            width += wordWidth;
        }
        // The last line is always added, so an empty paragraph still gives one empty line.
        lines.add(line.toString());
    }

    private static boolean isIdeograph(int code)
    {
        // Every code point at or above this bound is treated as a one-character word.
        return code >= 0x2E80;
    }

    private float measure(String s)
    {
        float width = 0;
        for (int j = 0; j < s.length(); j += Character.charCount(s.codePointAt(j)))
        {
            // A line's width is the sum of its character advances, so spaces count too.
            width += advance(s.codePointAt(j));
        }
        return width;
    }

    /**
     * The font file's advance is not kept by AVFont, so a glyph advances by its x offset plus its
     * width. A space without a width takes a quarter of the line height.
     */
    private float advance(int code)
    {
        AVFontTextureRegion region = m_Font.getTextureRegion(code);
        // A character the font lacks has advance 0.
        float advance = region == null ? 0 : region.getXOffset() + region.getRegionWidth();
        if (code == ' ' && advance <= 0)
        {
            advance = m_Font.getLineHeight() / 4f;
        }
        return advance;
    }

    @Override
    protected void drawSelf(SpriteBatch batch, Affine2 transform)
    {
        // The glow goes first so the main glyphs cover it.
        if (m_GlowFont != null)
        {
            drawGlyphs(batch, transform, m_GlowFont);
        }
        if (m_Font != null)
        {
            drawGlyphs(batch, transform, m_Font);
        }
    }

    private void drawGlyphs(SpriteBatch batch, Affine2 transform, AVFont font)
    {
        // The batch colour is saved, so per-glyph colours multiply with it and it can be restored
        // after the loop.
        Color color = batch.getColor();
        float r = color.r;
        float g = color.g;
        float b = color.b;
        float a = color.a;
        for (int i = 0; i < m_Glyphs.size(); i++)
        {
            Glyph glyph = m_Glyphs.get(i);
            AVFontTextureRegion region = font.getTextureRegion(glyph.code);
            if (region == null)
            {
                continue;
            }
            if (m_Colors != null && m_Colors.length > 0)
            {
                // Colours repeat by glyph number, e.g. with 3 colours glyph 4 takes colour 1.
                AVColor c = m_Colors[glyph.index % m_Colors.length];
                batch.setColor(r * c.r, g * c.g, b * c.b, a * c.a);
            }
            // Vertically, the line top minus the glyph's y offset and height gives the glyph's
            // bottom; for example, top 68, y offset 2 and height 16 place it at 50.
            s_Glyph.set(transform).translate(m_OriginX + glyph.pen + region.getXOffset(),
                    m_OriginY + glyph.top - region.getYOffset() - region.getRegionHeight());
            region.draw(batch, s_Glyph);
        }
        // Restores the batch colour, so entities drawn later do not take the last glyph's colour.
        batch.setColor(r, g, b, a);
    }

    @Override
    protected boolean containsLocal(double localX, double localY)
    {
        // Hit test against the laid-out block in local space, edges included.
        return localX >= m_OriginX && localY >= m_OriginY && localX <= m_OriginX + m_LayoutWidth
                && localY <= m_OriginY + m_LayoutHeight;
    }

    /**
     * A placed glyph: character, pen x, top of its line, and its number in the text (for the
     * colour cycle).
     */
    private static final class Glyph
    {
        final int code;
        final float pen;
        final float top;
        final int index;

        Glyph(int code, float pen, float top, int index)
        {
            this.code = code;
            this.pen = pen;
            this.top = top;
            this.index = index;
        }
    }
}
