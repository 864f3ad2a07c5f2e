/*
 * Drives the mini-game drop purchase in a running app through DropSteps. With the daily drop used
 * and no drops left, the drop button opens BuyDropMenu. With 3 gems a drop costing 4 is refused:
 * the gem shop opens, nothing is taken and a failure event is logged. With exactly 4 gems the drop
 * is bought, the mini game opens and playing it uses the drop up.
 */
package com.sytera.pippop.entity.dropgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.menu.BuyDropMenu;
import com.sytera.pippop.entity.menu.BuyGemMenu;
import com.sytera.pippop.entity.menu.PipMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With no drop left the drop button opens the drop shop; short of gems goes to the gem shop, else the drop is bought and played. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BuyDropTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void refusedWithoutGemsThenBought()
    {
        m_App.start();
        DropSteps.toBoosters(m_App);
        // With the daily drop already played and no drops left, the drop button must open the drop
        // shop.
        Settings.playedDailyDrop = true;
        Settings.dropGamePlays = 0;
        Settings.money = 3;
        DropSteps.tapDropButton(m_App);
        assertTrue(DropSteps.menu(m_App) instanceof BuyDropMenu);

        // 1 drop costs 4 gems: 3 are refused and the gem shop opens, nothing taken.
        m_App.tapText("BUY");
        m_App.run(2);
        assertTrue(DropSteps.menu(m_App) instanceof BuyGemMenu);
        assertEquals(3, Settings.money);
        assertEquals(0, Settings.dropGamePlays);
        // A failed purchase is logged as an event, which DropSteps.events records.
        assertTrue(DropSteps.events().contains("buy drop failed|0||0"));

        // DROPS in the gem shop goes back to the drop shop.
        m_App.tapText("DROPS");
        m_App.run(2);
        assertTrue(DropSteps.menu(m_App) instanceof BuyDropMenu);
        Settings.money = 4;
        m_App.tapText("BUY");
        m_App.run(0.2f);
        // The message shows the new count of 1 just after buying.
        assertTrue(m_App.shows("You have 1 drops. Get more!"));
        m_App.run(2);
        assertEquals(0, Settings.money);
        assertEquals(PipMenu.Menu.MINI_GAME, DropSteps.next(m_App));
        assertTrue(m_App.shows("TAP TO DROP!"));
        DropSteps.dropAndLand(m_App);
        // Playing the bought drop brings the count back to 0.
        assertEquals(0, Settings.dropGamePlays);
    }
}
