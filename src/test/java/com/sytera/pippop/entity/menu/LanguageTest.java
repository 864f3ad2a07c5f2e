/*
 * Checks the language arrows in the settings. The test steps through all ten languages and expects
 * the index to wrap at both ends. For each step it checks the settings texts against the
 * translations CSV and counts the shown flags with flags(). It then closes the settings to check
 * that a menu built afterwards uses the chosen language, and that the choice was saved.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Assets;
import com.sytera.pippop.PlayerPath;
import com.sytera.pippop.Settings;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Layer;
import com.sytera.texture.AVTextureRegion;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings arrows step through the ten languages: the index wraps both ways, one flag
 * shows, the settings texts are translated, and texts made afterwards use the language.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LanguageTest
{
    /**
     * Indices follow Settings.currentLanguage, and column index + 1 of the translations CSV; each
     * name also forms the flag region name "lang" + name.
     */
    private static final String[] LANGUAGES = { "English", "Spanish", "French", "Italian", "German", "Japanese", "Chinese", "Portugese", "Russian", "Korean" };

    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void arrowsStepThroughTheLanguages() throws Exception
    {
        m_App.start();
        PlayerPath.toLeaderboard(m_App);
        PlayerPath.openSettings(m_App);
        SettingsMenu menu = (SettingsMenu) PlayerPath.menu(m_App);
        Layer right = (Layer) AppHarness.get(menu, "m_RightBtn");
        for (int i = 1; i <= LANGUAGES.length; i++)
        {
            PlayerPath.tapCentre(m_App, right);
            // The tenth tap wraps: i = 10 gives 10 % 10 = 0, English.
            int lang = i % LANGUAGES.length;
            assertEquals(lang, Settings.currentLanguage);
            // Column 0 of a CSV row is its key, so the text for language lang sits in column lang
            // + 1.
            assertTrue(LANGUAGES[lang], m_App.shows(row("SETTINGS")[lang + 1]));
            assertTrue(m_App.shows(row("RULES")[lang + 1]));
            assertTrue(m_App.shows(row("SIGN IN")[lang + 1]));
            assertEquals(1, flags(menu, lang));
        }
        PlayerPath.tapCentre(m_App, (Layer) AppHarness.get(menu, "m_LeftBtn"));
        // Left from English (0) wraps to the last language, 9.
        assertEquals(9, Settings.currentLanguage);
        assertEquals(1, flags(menu, 9));

        // A menu made afterwards speaks Korean: the boosters' PLAY.
        PlayerPath.tapCentre(m_App, (Layer) AppHarness.get(menu, "m_CloseBtn"));
        m_App.run(2);
        // Korean is language 9, column 10 of the PLAY row.
        assertTrue(m_App.shows(row("PLAY")[10]));
        // -1 is the default, so a value that was never saved fails the check.
        assertEquals(9, m_App.activity.getSharedPreferences("Pip pop", 0).getInt("currentLanguage", -1));
    }

    /** Shown flags in the menu; each must be the given language's. */
    private int flags(SettingsMenu menu, int lang)
    {
        List<String> names = new ArrayList<String>();
        for (String l : LANGUAGES)
        {
            names.add("lang" + l);
        }
        int count = 0;
        for (AVSprite s : m_App.all(AVSprite.class))
        {
            // Sprites without a region are skipped by the null check.
            AVTextureRegion r = (AVTextureRegion) AppHarness.get(s, "m_Region");
            for (String name : names)
            {
                AVTextureRegion flag = Assets.menu.getTextureRegion(name);
                // A sprite counts as a flag when its region has the same texture and the same x
                // and y origin as a flag region.
                if (r != null && r.getTexture() == flag.getTexture() && r.getRegionX() == flag.getRegionX() && r.getRegionY() == flag.getRegionY())
                {
                    // A matching flag of any other language fails at once.
                    assertEquals("lang" + LANGUAGES[lang], name);
                    count++;
                }
            }
        }
        return count;
    }

    private static String[] row(String key) throws Exception
    {
        // The path is read relative to the working directory.
        for (String line : Files.readAllLines(Paths.get("src/main/assets/data/translations.csv"), StandardCharsets.UTF_8))
        {
            if (line.startsWith(key + ","))
            {
                // The line is split on every comma.
                return line.split(",");
            }
        }
        // A key missing from the file fails the test, with the key as the message.
        throw new AssertionError(key);
    }
}
