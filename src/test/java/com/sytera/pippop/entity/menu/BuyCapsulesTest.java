/*
 * Buys from the capsule shop, reached from the leaderboard through the gem shop, with a fixed
 * stock of 10 gems. ShopPlay handles the navigation, the waits for each menu class and the centred
 * taps on purchase rows. Gems and unopened capsules are compared against their starting values
 * after each purchase attempt.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.menu.components.PurchaseCapsuleButton;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Capsule shop, reached from the gem shop: a pack the gems cannot pay for leads back to the gem
 * shop; one they can pay for adds its capsules and opens the capsule menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BuyCapsulesTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void gemsBuyCapsulesThenTheCapsuleMenu()
    {
        m_App.start();
        ShopPlay.toLeaderboard(m_App);
        Settings.money = 10;
        // The starting capsule count is kept, so each purchase is measured as a change.
        int before = Settings.unopenedCapsules.size();
        ShopPlay.tapBar(m_App, "m_Back2");
        ShopPlay.waitFor(m_App, BuyGemMenu.class);
        m_App.tapText("CAPSULES");
        ShopPlay.waitFor(m_App, BuyCapsuleMenu.class);

        // Two capsules cost 15 gems.
        ShopPlay.tapCentre(m_App, m_App.all(PurchaseCapsuleButton.class).get(1));
        // At 10 gems the 15-gem pack cannot be paid for. The shop returns to the gem shop with
        // money and capsules unchanged.
        ShopPlay.waitFor(m_App, BuyGemMenu.class);
        assertEquals(10, Settings.money);
        assertEquals(before, Settings.unopenedCapsules.size());

        m_App.tapText("CAPSULES");
        ShopPlay.waitFor(m_App, BuyCapsuleMenu.class);
        List<PurchaseCapsuleButton> rows = m_App.all(PurchaseCapsuleButton.class);
        // The first row takes 8 gems (10 to 2) and adds one capsule, then opens the capsule menu.
        ShopPlay.tapCentre(m_App, rows.get(0));
        ShopPlay.waitFor(m_App, CapsuleMenu.class);
        assertEquals(2, Settings.money);
        assertEquals(before + 1, Settings.unopenedCapsules.size());
    }
}
