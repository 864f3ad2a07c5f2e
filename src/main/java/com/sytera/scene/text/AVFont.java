/*
 * Loads a bitmap font from a texture and an XML glyph description that has chars/char and common
 * elements. Each char entry becomes a texture region keyed by its numeric id, and getTextureRegion
 * looks regions up by that id. Line height and baseline come from the common element.
 */
package com.sytera.scene.text;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;

public class AVFont {

    private int m_LineHeight;
    private int m_Base;

    public int getLineHeight() {
        return m_LineHeight;
    }

    public int getBase() {
        return m_Base;
    }

    private HashMap<Integer, AVFontTextureRegion> m_MadeRegions = new HashMap<Integer, AVFontTextureRegion>();
    private Texture m_Texture;

    public AVFont(String image, String xmlFile, int padding) {

        m_Texture = loadTexture(image);
        // Linear filtering keeps glyphs smooth when text is scaled.
        m_Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        readXML(xmlFile, padding);

    }

    public AVFont(Texture texture, String xmlFile, int padding) {

        m_Texture = texture;
        // The filter is set on the passed-in texture itself, so other users of that texture are
        // affected too.
        m_Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        readXML(xmlFile, padding);

    }

    private void readXML(String xmlFile, int padding) {
        String xml = Gdx.files.internal(xmlFile).readString();

        XmlReader reader = new XmlReader();
        XmlReader.Element root = reader.parse(xml);

        XmlReader.Element chars = root.getChildByName("chars");
        Array<XmlReader.Element> subTextures = chars.getChildrenByName("char");
        for (int i = 0; i < subTextures.size; i++) {
            // A missing attribute or a non-integer value makes loading fail with an exception; no
            // glyph is skipped silently.
            int x = Integer.parseInt(subTextures.get(i).getAttribute("x"));
            int y = Integer.parseInt(subTextures.get(i).getAttribute("y"));
            int width = Integer.parseInt(subTextures.get(i).getAttribute("width"));
            int height = Integer.parseInt(subTextures.get(i).getAttribute("height"));
            Integer key = Integer.parseInt(subTextures.get(i).getAttribute("id"));
            int xOffset = Integer.parseInt(subTextures.get(i).getAttribute("xoffset"));
            int yOffset = Integer.parseInt(subTextures.get(i).getAttribute("yoffset"));

            // A later char with the same id replaces the earlier one in the map.
            m_MadeRegions.put(key, new AVFontTextureRegion(m_Texture, x, y, width, height, 0, 0, width, height, xOffset, yOffset));

        }

        // getChildByName returns null when there is no common element, so a file without one fails
        // here.
        XmlReader.Element common = root.getChildByName("common");

        m_LineHeight = Integer.parseInt(common.getAttribute("lineHeight"));
        m_Base = Integer.parseInt(common.getAttribute("base"));

    }

    public static Texture loadTexture(String file) {
        // RGBA4444 uses half the memory of RGBA8888 at lower colour precision, and false disables
        // mipmaps.
        return new Texture(Gdx.files.internal(file), Pixmap.Format.RGBA4444,
                false);
    }

    public Texture getTexture() {
        return m_Texture;
    }

    public AVFontTextureRegion getTextureRegion(int value) {
        // Returns null for any id the XML did not define, so callers must handle characters the
        // font does not contain.
        return (m_MadeRegions.containsKey(value)) ? m_MadeRegions.get(value) : null;
    }

}
