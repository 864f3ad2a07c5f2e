/*
 * Robolectric test that runs the game through AppHarness, writes an ad configuration to a
 * temporary file and passes the file's URI to DynamicAdLoader.loadAds. It then checks rotation by
 * base name and link lookup. It also checks that unloadable images give no texture, and that
 * defaults added from a bundled asset or from a local file join the lookups.
 */
package com.sytera.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Gdx;
import com.sytera.core.AppHarness;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A caller's ad configuration fills the slots: numbered slots rotate, links and defaults are found. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DynamicAdLoaderTest
{
    private final AppHarness m_App = new AppHarness();

    /**
     * JUnit deletes this folder, together with the configuration written into it, after each test.
     */
    @Rule
    public final TemporaryFolder m_Folder = new TemporaryFolder();

    /**
     * Stops the harness even when an assertion has failed.
     */
    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void loadedSlotsRotateAndDefaultsJoinThem() throws Exception
    {
        m_App.start();
        File config = m_Folder.newFile("ads.json");
        Files.write(config.toPath(), ("{\"slots\":[{\"slotid\":\"menu1\",\"adurl\":\"http://one\",\"imgurl\":\"file:///none.png\"},"
                + "{\"slotid\":\"menu2\",\"adurl\":\"http://two\",\"imgurl\":\"file:///none.png\"}]}").getBytes(StandardCharsets.UTF_8));
        DynamicAdLoader.loadAds(m_App.game(), config.toURI().toString());

        // getSlot with the base name hands out menu1, then menu2, then menu1 again.
        assertEquals("menu1", DynamicAdLoader.getSlot("menu").slotid);
        assertEquals("menu2", DynamicAdLoader.getSlot("menu").slotid);
        assertEquals("menu1", DynamicAdLoader.getSlot("menu").slotid);
        assertEquals("http://two", DynamicAdLoader.getLink("menu2"));
        // The images can't be fetched, so no texture is made from the empty files.
        Thread.sleep(1000);
        m_App.frames(3);
        assertNull(DynamicAdLoader.getTexture("menu1"));

        Slot own = new Slot();
        own.slotid = "shop";
        own.adurl = "http://shop";
        own.imgurl = "data/graphics/png/menu.png";
        DynamicAdLoader.addDefault(own);
        assertEquals("http://shop", DynamicAdLoader.getLink("shop"));
        // Adding a default leaves the links of the loaded slots in place.
        assertEquals("http://two", DynamicAdLoader.getLink("menu2"));
        assertNotNull(DynamicAdLoader.getTexture("shop"));

        // A default registered from a local image is what the rotation hands out when no slot of its own is loaded.
        Gdx.files.local("level.png").writeBytes(Gdx.files.internal("data/graphics/png/menu.png").readBytes(), false);
        // Takes an id, a base name and a link, and reads its image from the local copy of the
        // bundled menu image written just above.
        DynamicAdLoader.addDefault("level1", "level", "http://level");
        assertEquals("http://level", DynamicAdLoader.getSlot("level").adurl);
        assertNotNull(DynamicAdLoader.getTexture("level1"));
    }
}
