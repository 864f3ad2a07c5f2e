/*
 * Walks the seven help pages opened by RULES in the settings. page() checks the "p/7" counter, the
 * page title and m_Page for a 1-based page number. The left and right arrows are tapped past both
 * ends and must clamp there, with the blocked arrow dimmed to alpha 0.3. X must return to
 * SettingsMenu.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.PlayerPath;
import com.sytera.scene.Layer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Settings RULES opens the seven help pages: arrows step and stop at the ends, dimmed
 * there, and X returns to the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HelpMenuTest
{
    /**
     * Titles in page order; TITLES[p - 1] belongs to page p.
     */
    private static final String[] TITLES = { "SWAP PIPS", "SPECIAL PIPS", "CHAINS", "BOOSTERS", "HEARTS", "CAPSULES", "PIP TOWER" };

    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void rulesShowSevenPagesAndReturnToSettings()
    {
        m_App.start();
        PlayerPath.toLeaderboard(m_App);
        PlayerPath.openSettings(m_App);
        m_App.tapText("RULES");
        m_App.run(2);
        HelpMenu help = (HelpMenu) PlayerPath.menu(m_App);
        Layer left = (Layer) AppHarness.get(help, "m_LeftBtn");
        Layer right = (Layer) AppHarness.get(help, "m_RightBtn");
        // Left on page 1 must stay on page 1.
        PlayerPath.tapCentre(m_App, left);
        page(1);
        assertEquals(0.3f, (Float) AppHarness.get(left, "m_Alpha"), 0.01f);
        // Seven taps to the right: pages 2 to 7, then an eighth tap that must stay on 7, hence
        // Math.min(p, 7).
        for (int p = 2; p <= 8; p++)
        {
            PlayerPath.tapCentre(m_App, right);
            page(Math.min(p, 7));
        }
        assertEquals(0.3f, (Float) AppHarness.get(right, "m_Alpha"), 0.01f);
        // At the last page the left arrow is back at full alpha.
        assertEquals(1f, (Float) AppHarness.get(left, "m_Alpha"), 0.01f);
        PlayerPath.tapCentre(m_App, left);
        page(6);

        PlayerPath.tapCentre(m_App, (Layer) AppHarness.get(help, "m_CloseBtn"));
        m_App.run(2);
        assertTrue(PlayerPath.menu(m_App) instanceof SettingsMenu);
    }

    private void page(int p)
    {
        assertTrue(m_App.texts().toString(), m_App.shows(p + "/7"));
        assertTrue(m_App.shows(TITLES[p - 1]));
        assertEquals(p, AppHarness.get(PlayerPath.menu(m_App), "m_Page"));
    }
}
