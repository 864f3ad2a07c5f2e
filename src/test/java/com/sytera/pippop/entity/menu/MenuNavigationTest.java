/*
 * Walks every menu that has a close button, opening each from the boosters, and checks where its X
 * leads. It then tries three special routes: a shop over the rate prompt, a shop over the drop
 * game's prize menu, and the tower. CLOSES drives the loop, and backToBoosters puts the boosters
 * back after each row so every request starts from the same menu. The test ends by requiring an
 * empty error log.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.dropgame.DropPrizes;
import com.sytera.pippop.entity.menu.PipMenu.Menu;
import com.sytera.pippop.screens.MenuDriver;
import com.sytera.scene.Layer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every menu with an X, opened as its callers open it (GameScreen.changeToMenu), returns to a
 * menu on its X; a shop opened from the top bar over the rate prompt or the drop prize returns
 * to it; the tower closes back to the boosters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuNavigationTest
{
    /** {value asked for, menu it opens, menu its X returns to}, each asked for from the boosters. */
    private static final Object[][] CLOSES = {
            { Menu.BUY_GEMS, BuyGemMenu.class, BoosterMenu.class },
            { Menu.BUY_DROPS, BuyDropMenu.class, BoosterMenu.class },
            { Menu.BUY_CAPSULES, BuyCapsuleMenu.class, BoosterMenu.class },
            { Menu.BUY_HEARTS, BuyHeartMenu.class, BoosterMenu.class },
            { Menu.MESSAGES, MessageMenu.class, BoosterMenu.class },
            { Menu.SETTINGS, SettingsMenu.class, BoosterMenu.class },
            { Menu.HOW_TO_PLAY, HelpMenu.class, SettingsMenu.class },
            { Menu.CAPSULE, CapsuleMenu.class, BoosterMenu.class },
            { Menu.CAPSULE_REWARDS, CapsulePrizeMenu.class, CapsuleMenu.class },
            { Menu.INSPECT_CAPSULE_PRIZE, InspectPrizeMenu.class, CapsulePrizeMenu.class },
            { Menu.CAPSULE_TUTORIAL, CapsuleTutorial.class, BoosterMenu.class },
            { Menu.SIGN_IN, LoginMenu.class, LeaderboardMenu.class },
            { Menu.NEW_WEEKLY_BEST, WeeklyBest.class, BoosterMenu.class },
    };

    private final MenuDriver m_Menus = new MenuDriver();

    @After
    public void tearDown()
    {
        m_Menus.app.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyCloseReturnsToAMenu()
    {
        m_Menus.startAsGuest();
        m_Menus.dailyToBoosters();
        // Fixed before the loop so every row starts from the same settings.
        Settings.capsuleTutorialDone = true;
        Settings.hasNewTowerLevel = false;
        // Each row is requested with changeToMenu, its X is tapped and the menu in the third
        // column is awaited; a wrong return makes that await fail for the row.
        for (Object[] row : CLOSES)
        {
            m_Menus.screen().changeToMenu((Menu) row[0]);
            // The casts are unchecked, hence the suppression; the second and third columns must
            // hold PipMenu subclasses.
            m_Menus.await((Class<PipMenu>) row[1]);
            m_Menus.tapField("m_CloseBtn");
            m_Menus.await((Class<PipMenu>) row[2]);
            // Rows such as HOW_TO_PLAY or SIGN_IN close to a menu other than the boosters, so the
            // boosters are reopened before the next row.
            backToBoosters();
        }

        // The rate prompt has no X and gave shops no return menu: their X left no menu.
        m_Menus.screen().changeToMenu(Menu.RATE);
        m_Menus.await(RateMenu.class);
        // m_Back2 on the top bar opens BuyGemMenu here.
        m_Menus.tap(m_Menus.bar("m_Back2"));
        m_Menus.await(BuyGemMenu.class);
        m_Menus.tapField("m_CloseBtn");
        m_Menus.await(RateMenu.class);
        // "no" dismisses the rate prompt back to the boosters.
        m_Menus.tapText("no");
        m_Menus.await(BoosterMenu.class);

        // The drop game's prize menu, and a shop over it, which returns to it.
        m_Menus.tapField("m_MiniGameBtn");
        // Waits until the screen's m_MiniGame field is set, then runs one more frame before
        // entering the finish menu.
        assertTrue(m_Menus.app.until(() -> AppHarness.get(m_Menus.screen(), "m_MiniGame") != null, 5));
        m_Menus.app.run(1);
        // enterToMenu passes a prize along with the menu; GEM_1 is the prize shown.
        m_Menus.screen().enterToMenu(Menu.MINI_GAME_FINISH, DropPrizes.Prize.GEM_1);
        m_Menus.await(PipDropFinishMenu.class);
        m_Menus.tap(m_Menus.bar("m_Back2"));
        m_Menus.await(BuyGemMenu.class);
        m_Menus.tapField("m_CloseBtn");
        m_Menus.await(PipDropFinishMenu.class);
        m_Menus.tapField("m_CloseBtn");
        m_Menus.await(BoosterMenu.class);

        // The tower has its own X, which brings the boosters back.
        m_Menus.tapField("m_TowerBtn");
        assertTrue(m_Menus.app.until(() -> AppHarness.get(m_Menus.screen(), "m_TowerMenu") != null, 5));
        m_Menus.app.run(1);
        Object tower = AppHarness.get(m_Menus.screen(), "m_TowerMenu");
        m_Menus.tap((Layer) AppHarness.get(tower, "m_CloseBtn"));
        m_Menus.await(BoosterMenu.class);
        // The boosters can show before m_TowerMenu is cleared, so the field is polled on its own.
        assertTrue(m_Menus.app.until(() -> AppHarness.get(m_Menus.screen(), "m_TowerMenu") == null, 2));
        assertEquals("[]", m_Menus.app.errors().toString());
    }

    /**
     * Does nothing when the X already returned to the boosters.
     */
    private void backToBoosters()
    {
        if (!(m_Menus.menu() instanceof BoosterMenu))
        {
            m_Menus.screen().changeToMenu(Menu.BOOSTERS);
            m_Menus.await(BoosterMenu.class);
        }
    }
}
