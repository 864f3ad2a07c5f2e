/*
 * Builds layers and sprites under a parent at (100, 50), scale 2, rotation 90, and checks
 * getGlobal/getLocal round trips, contains hit tests, pivot effects and text sizes against numbers
 * worked out by hand. Before each test a temporary font XML is written, and Gdx.gl, Gdx.graphics
 * and Gdx.files are replaced by proxies. Every file lookup returns that one font file, whatever
 * path is asked for. After each test the Gdx fields are nulled and the file is deleted.
 */
package com.sytera.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.GLOnlyTextureData;
import com.sytera.math.AVMathFunctions;
import com.sytera.math.Point;
import com.sytera.scene.text.AVFont;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.text.AVWrappingTextObject;
import com.sytera.texture.AVTextureRegion;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Scene-graph rules the game's layout and touch handling rest on: point mapping and hit tests
 * through a parent's position, scale and rotation, the shared pivot, and text measured from a
 * font's glyphs. GL calls go to a do-nothing stand-in.
 */
public class SceneTest
{
    /**
     * Glyph A is 10 wide at xoffset 1, B is 20 wide at xoffset 0, and space is 5 wide; lineHeight
     * 30 is the height of one text line in the tests below. No xadvance is given, and the widths
     * the tests expect equal xoffset plus width (A 11, B 20).
     */
    private static final String FONT = "<font><common lineHeight=\"30\" base=\"24\"/><chars>"
            + "<char id=\"65\" x=\"0\" y=\"0\" width=\"10\" height=\"20\" xoffset=\"1\" yoffset=\"4\"/>"
            + "<char id=\"66\" x=\"10\" y=\"0\" width=\"20\" height=\"20\" xoffset=\"0\" yoffset=\"4\"/>"
            + "<char id=\"32\" x=\"30\" y=\"0\" width=\"5\" height=\"1\" xoffset=\"0\" yoffset=\"0\"/></chars></font>";

    private File m_FontFile;

    @Before
    public void standIns() throws Exception
    {
        m_FontFile = File.createTempFile("font", ".xml");
        Files.write(m_FontFile.toPath(), FONT.getBytes("UTF-8"));
        Gdx.gl = Gdx.gl20 = stub(GL20.class);
        Gdx.graphics = stub(Graphics.class);
        // Every Files method hands back a handle on the temporary font, so AVFont's "font.xml"
        // reaches it whatever path type it asks for.
        Gdx.files = (com.badlogic.gdx.Files) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { com.badlogic.gdx.Files.class }, (p, m, a) -> new FileHandle(m_FontFile));
    }

    @After
    public void clear()
    {
        // The static Gdx fields are nulled so later test classes do not see these proxies.
        Gdx.gl = Gdx.gl20 = null;
        Gdx.graphics = null;
        Gdx.files = null;
        m_FontFile.delete();
    }

    /** Answers every call with 0, false or null. */
    private static <T> T stub(Class<T> type)
    {
        return type.cast(Proxy.newProxyInstance(SceneTest.class.getClassLoader(), new Class<?>[] { type }, (p, m, a) ->
        {
            Class<?> r = m.getReturnType();
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : null;
        }));
    }

    private static Texture texture()
    {
        // A 64x64 texture with no pixel data; creating it only calls into the GL proxy, which
        // answers 0 for the texture handle.
        return new Texture(new GLOnlyTextureData(64, 64, 0, GL20.GL_RGBA, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE));
    }

    /** At (100, 50), scale 2, turned 90 degrees. */
    private static Layer parent()
    {
        Layer parent = new Layer();
        parent.setPosition(100, 50);
        parent.setScale(2);
        parent.setRotation(90);
        return parent;
    }

    @Test
    public void pointsMapThroughParentPositionScaleAndRotation()
    {
        Layer child = new Layer();
        child.setPosition(10, 0);
        parent().addChild(child);

        // (1, 0) is (11, 0) in the parent, scaled to (22, 0), turned to (0, 22), moved by (100, 50).
        Point global = child.getGlobal(new Point(1, 0));
        assertEquals(100, global.x, 1e-3);
        assertEquals(72, global.y, 1e-3);
        // getLocal undoes the same steps in reverse order, so (100, 72) maps back to (1, 0).
        Point local = child.getLocal(new Point(100, 72));
        assertEquals(1, local.x, 1e-3);
        assertEquals(0, local.y, 1e-3);
        // rotatePoint turns the way a layer's rotation draws.
        Point turned = AVMathFunctions.rotatePoint(new Point(22, 0), new Point(), 90);
        assertEquals(0, turned.x, 1e-9);
        assertEquals(22, turned.y, 1e-9);
    }

    @Test
    public void hitTestFollowsTheTransformedSprite()
    {
        Layer parent = parent();
        AVSprite sprite = new AVSprite(new AVTextureRegion(texture(), 0, 0, 20, 10, 0, 0, 20, 10));
        parent.addChild(sprite);

        // The 20x10 frame covers x 80..100, y 50..90 once scaled, turned and moved.
        assertTrue(sprite.contains(90, 80));
        // The parent reports the hit through its child sprite.
        assertTrue(parent.contains(90, 80));
        // (120, 60) lies right of x 100, outside the turned frame.
        assertFalse(sprite.contains(120, 60));
        sprite.visible = false;
        // A hidden sprite never counts as hit, even inside its frame.
        assertFalse(sprite.contains(90, 80));
    }

    @Test
    public void rotationAndScaleTurnAboutTheSharedPivot()
    {
        AVSprite sprite = new AVSprite(new AVTextureRegion(texture(), 0, 0, 20, 10, 0, 0, 20, 10));
        // About the default pivot (0, 0), a 180-degree turn moves the 20x10 frame to x -20..0, y
        // -10..0, which holds (-5, -2).
        sprite.setRotation(180);
        assertTrue(sprite.contains(-5, -2));

        // Setting the scale center also moves the rotation pivot: turned about (10, 5), the frame
        // lands back on x 0..20, y 0..10.
        sprite.setScaleCenter(10, 5);
        assertTrue(sprite.contains(5, 2));
        assertFalse(sprite.contains(-5, -2));
    }

    @Test
    public void textIsMeasuredFromGlyphsAndSkipsMissingOnes()
    {
        AVFont font = new AVFont(texture(), "font.xml", 3);
        AVTextObject text = new AVTextObject(font, "A\u00e9B");
        // A advances 1 + 10, B 20; the missing é adds nothing.
        assertEquals(31, text.getWidth(), 1e-3);
        // Height is the font's lineHeight, 30, not the 20-pixel glyph height.
        assertEquals(30, text.getHeight(), 1e-3);
        text.setScale(2, 2);
        // Scale 2 doubles the measured width: 31 * 2 = 62.
        assertEquals(62, text.getWidth(), 1e-3);
    }

    @Test
    public void wrappingBreaksAtSpacesWithinTheWidth()
    {
        AVFont font = new AVFont(texture(), "font.xml", 3);
        AVWrappingTextObject text = new AVWrappingTextObject(font, "AB AB AB", 70);
        text.setLineSpacing(10);
        // "AB AB" is 31 + 5 + 31 = 67; a third word would pass 70, so two lines of 30 plus 10.
        assertEquals(67, text.getWidth(), 1e-3);
        assertEquals(70, text.getHeight(), 1e-3);

        text.setText("ABABAB");
        // With no space to break at, "ABABAB" stays on one line of 3 * 31 = 93, even though that
        // is wider than the 70 limit.
        assertEquals(93, text.getWidth(), 1e-3);
        assertEquals(30, text.getHeight(), 1e-3);
    }
}
