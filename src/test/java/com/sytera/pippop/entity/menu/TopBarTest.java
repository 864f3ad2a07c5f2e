/*
 * Exercises the top bar shown over the booster menu. A table of field names and menu classes is
 * tapped in turn: each tap must open its menu, and the menu's X must return to the boosters. The
 * test then reads the bar's own text objects for the level, hearts, gem count-up and max label,
 * and checks the width of the experience fill. Settings are changed while the daily selector is
 * up, so the bar shows them once the boosters open.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameValues;
import com.sytera.pippop.Settings;
import com.sytera.pippop.screens.MenuDriver;
import com.sytera.scene.Layer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The top bar over the booster menu: gems, hearts, messages, settings and the capsule button open
 * their menus, whose X comes back; the gems count up to the real amount, hearts drop at once, and
 * the level bar fills with the experience of the level.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TopBarTest
{
    private final MenuDriver m_Menus = new MenuDriver();

    @After
    public void tearDown()
    {
        m_Menus.app.stop();
    }

    @Test
    public void barButtonsOpenTheirMenus()
    {
        m_Menus.startAsGuest();
        m_Menus.await(DailyPipSelector.class);
        Settings.level = 7;
        // A quarter of level 7's experience, so the fill checked below should be a quarter of the
        // fill texture's width.
        Settings.exp = GameValues.LEVEL_XP[7] / 4;
        Settings.capsuleTutorialDone = true;
        m_Menus.dailyToBoosters();
        // Each row pairs a top-bar field with the menu class its tap must open. The order does not
        // matter, because every pass closes back to the booster menu.
        Object[][] buttons = { { "m_Back2", BuyGemMenu.class }, { "m_Back1", BuyHeartMenu.class }, { "m_InfoBtn", MessageMenu.class },
                { "m_SettingsBtn", SettingsMenu.class }, { "m_CapsuleBtn", CapsuleMenu.class } };
        for (Object[] button : buttons)
        {
            m_Menus.tap(m_Menus.bar((String) button[0]));
            // await(PipMenu.class) accepts any entered menu; the class check then names the field
            // that opened the wrong one.
            assertTrue(button[0] + "", ((Class<?>) button[1]).isInstance(m_Menus.await(PipMenu.class)));
            m_Menus.tapField("m_CloseBtn");
            m_Menus.await(BoosterMenu.class);
        }

        Layer bar = (Layer) AppHarness.get(m_Menus.screen(), "m_TopBar");
        // Gems, level, hearts.
        assertEquals(Arrays.asList("7", "5"), MenuDriver.texts(bar).subList(1, 3));
        Layer fill = (Layer) AppHarness.get(AppHarness.get(bar, "m_Back3"), "m_Content");
        // Allows 1 pixel for rounding; for example, a 200-pixel texture at a quarter of the
        // experience must give a fill 50 ± 1 wide.
        assertEquals(Assets.menu.getTextureRegion("menuXPDisplayFill").getRegionWidth() / 4, fill.getWidth(), 1);

        // Over a shop the gems count up to the real amount; hearts drop at once.
        m_Menus.tap(m_Menus.bar("m_Back2"));
        m_Menus.await(BuyGemMenu.class);
        // Raised while the gem shop is open; after three frames the shown count must lie strictly
        // between 0 and the new total, while the hearts already read 2.
        Settings.money += 300;
        Settings.energy = 2;
        Settings.energyTime = System.currentTimeMillis() + 480000;
        m_Menus.app.frames(3);
        // Commas are stripped because the displayed count uses thousands separators.
        int counted = Integer.parseInt(MenuDriver.texts(bar).get(0).replace(",", ""));
        assertTrue(counted + "", counted > 0 && counted < Settings.money);
        assertEquals("2", MenuDriver.texts(bar).get(2));
        // Waits up to 10 for the count-up to end at the exact amount.
        assertTrue(m_Menus.app.until(() -> MenuDriver.texts(bar).get(0).equals("" + Settings.money), 10));

        // From level 101 the bar reads "max".
        Settings.level = 101;
        m_Menus.app.frame();
        assertEquals("MAX", MenuDriver.texts(bar).get(1).toUpperCase());
        // Restored because Settings fields are static and would otherwise carry over into later
        // tests in the same JVM.
        Settings.level = 7;
    }
}
