/*
 * Checks the heart shop reached from the leaderboard's m_Back1 control. The test seeds gems,
 * hearts and the next heart's due time, then reads the countdown text. It taps BUY twice on one
 * button: first with enough gems, then without, when the gem shop must open and gems and hearts
 * must stay unchanged.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Settings;
import com.sytera.scene.Layer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Heart shop: a countdown to the next heart while short of five; five hearts for five gems; with
 * fewer than five gems the buy leads to the gem shop instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BuyHeartsTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void fiveHeartsForFiveGemsElseTheGemShop()
    {
        m_App.start();
        ShopPlay.toLeaderboard(m_App);
        Settings.money = 7;
        Settings.energy = 2;
        // A due time 125500 ms ahead is 2 minutes 5.5 seconds, so the countdown reads 2:05, or
        // 2:04 once a little time has passed.
        Settings.energyTime = System.currentTimeMillis() + 125500;
        ShopPlay.tapBar(m_App, "m_Back1");
        ShopPlay.waitFor(m_App, BuyHeartMenu.class);
        assertTrue(m_App.shows("HEART SHOP"));
        assertTrue(m_App.texts().toString(), m_App.shows("2:05") || m_App.shows("2:04"));

        Layer buy = (Layer) AppHarness.get(ShopPlay.menu(m_App), "m_BuyBtn");
        ShopPlay.tapCentre(m_App, buy);
        // The buy costs five gems: 7 - 5 = 2.
        assertEquals(2, Settings.money);
        // Five hearts are added to the two held, giving 7, which is more than the five the
        // countdown refills to.
        assertEquals(7, Settings.energy);
        // With five hearts the countdown bubble goes.
        m_App.run(1);
        assertFalse(((Layer) AppHarness.get(ShopPlay.menu(m_App), "m_Bubble")).visible);
        // A second later a running countdown would read 2:04 or 2:03, so finding neither shows the
        // bubble has gone rather than stopped updating.
        assertFalse(m_App.shows("2:04") || m_App.shows("2:03"));

        // With 2 gems, fewer than the 5 the buy costs, the same button must open the gem shop and
        // change nothing.
        ShopPlay.tapCentre(m_App, buy);
        ShopPlay.waitFor(m_App, BuyGemMenu.class);
        assertEquals(2, Settings.money);
        assertEquals(7, Settings.energy);
    }
}
