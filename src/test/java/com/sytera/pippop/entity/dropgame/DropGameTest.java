/*
 * Drives a guest through a whole round and into the drop game, then plays one drop and checks its
 * result. The harness starts the app, and DropSteps reaches the booster menu. The round's timer is
 * cut short to reach the finish menu, and the drop-game flags are set just before NEXT. The board,
 * the dropper and the pip's eyes are read through reflection on the live game. The test then
 * checks which drop was spent and that the shown prize matches the landing slot. Each reward is
 * measured against values captured before the drop.
 */
package com.sytera.pippop.entity.dropgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.menu.FinishMenu;
import com.sytera.scene.Layer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** After a round, NEXT opens the drop game on the free daily drop; the pip lands and pays its slot's prize. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DropGameTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void roundEndDropLandsAndPaysItsSlot() throws Exception
    {
        m_App.start();
        DropSteps.toBoosters(m_App);
        m_App.tapText("PLAY");
        m_App.run(3);
        // Setting timeRemaining to 1 lets the round run out within the 30-unit wait below instead
        // of playing a full round.
        Settings.timeRemaining = 1;
        assertTrue(m_App.until(() -> DropSteps.menu(m_App) instanceof FinishMenu, 30));
        m_App.run(3);
        // These are set after the finish menu is up and just before NEXT. The free daily drop is
        // therefore unused when NEXT routes on, and two bought plays are on hand to show they are
        // kept.
        Settings.playedDailyDrop = false;
        Settings.dropGamePlays = 2;
        m_App.tapText("NEXT");
        m_App.run(1);
        assertTrue(m_App.shows("PIP DROP"));
        assertTrue(m_App.shows("TAP TO DROP!"));
        // The dropper swings until the tap.
        float x = DropSteps.dropperX(m_App);
        m_App.run(0.5f);
        assertTrue(DropSteps.dropperX(m_App) != x);
        // Untouched, the waiting pip blinks on its own, at once after a shortened interval.
        Object eyes = AppHarness.get(AppHarness.get(AppHarness.get(DropSteps.game(m_App), "m_DropPip"), "m_Sprite"), "m_Eyes");
        ((DropGameEyes) eyes).increaseBlinkTime();
        assertTrue(m_App.until(() -> ((Layer) AppHarness.get(eyes, "m_Blink")).visible, 6));

        // The board, energy, capsule count and booster amounts are captured before the drop, so
        // each gain can be measured against them afterwards.
        DropPrizes.Prize[] prizes = DropSteps.prizes(m_App);
        int energy = Settings.energy;
        int capsules = Settings.unopenedCapsules.size();
        int[] boosters = Settings.boosterAmount.clone();
        int slot = DropSteps.dropAndLand(m_App);

        // The free daily drop is used first; bought plays are kept.
        assertTrue(Settings.playedDailyDrop);
        assertEquals(2, Settings.dropGamePlays);
        assertTrue(DropSteps.events().contains("use daily drop|||0"));
        DropPrizes.Prize prize = DropSteps.shownPrize();
        assertEquals(prizes[slot], prize);
        assertTrue(m_App.shows("YOU WON!"));
        // Each reward is checked from the prize name. A BOOSTER prize adds exactly one booster
        // summed over all kinds, and CAPSULE adds one unopened capsule. A HEART prize adds the
        // number after its first six characters, so HEART_3 gives substring(6) = "3" and 3 energy.
        String name = prize.name();
        int boosterGain = 0;
        for (int i = 0; i < boosters.length; i++)
        {
            boosterGain += Settings.boosterAmount[i] - boosters[i];
        }
        assertEquals(name.startsWith("BOOSTER") ? 1 : 0, boosterGain);
        assertEquals(name.equals("CAPSULE") ? 1 : 0, Settings.unopenedCapsules.size() - capsules);
        assertEquals(name.startsWith("HEART") ? Integer.parseInt(name.substring(6)) : 0, Settings.energy - energy);
        // DropRulesTest shows boards are never given GEM prizes, so the won prize cannot be one.
        assertFalse(name.startsWith("GEM"));
        // The whole flow, from title to prize, must have logged no errors in the harness.
        assertEquals(new ArrayList<String>(), m_App.errors());
    }
}
