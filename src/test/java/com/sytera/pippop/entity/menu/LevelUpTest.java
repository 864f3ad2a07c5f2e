/*
 * Plays one round at level 9 with 1300 exp and checks the rise to level 10: its rewards, the
 * fanfare music and the banner layout. The play button then leads on to CapsuleMenu. AfterRound
 * helpers enter a game and play a round scoring 5000. Settings are set after toGame and before the
 * round, so the round's result uses them.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Settings;
import com.sytera.scene.Layer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Enough exp levels 9 up to 10 with its rewards, the new number centred on the banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LevelUpTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void levelUpGrantsRewardsAndCentresNewLevel()
    {
        m_App.start();
        AfterRound.toGame(m_App);
        Settings.level = 9;
        Settings.exp = 1300;
        Settings.money = 10;
        Settings.towerLevel = 10;
        Settings.playedDailyDrop = true;
        // Emptied so the capsule count afterwards is exactly the level reward.
        Settings.unopenedCapsules.clear();
        // Total of all booster counts, so the one-booster reward can be checked without knowing
        // which kind it is.
        int boosters = Arrays.stream(Settings.boosterAmount).sum();
        AfterRound.playRound(m_App, 5000);
        AfterRound.tapButton(m_App, AfterRound.menu(m_App), "m_PlayBtn");
        assertTrue(m_App.until(() -> AfterRound.menu(m_App) instanceof LevelUp && AfterRound.menu(m_App).isOnScreen(), 3));
        // Two more frames let the rewards apply and the banner lay out before they are read.
        m_App.run(2);

        // Level 10 brings LEVEL_CAPSULE_REWARD[9] = 3 capsules, LEVEL_REWARD[9] = 6 gems, 1 booster.
        assertEquals(10, Settings.level);
        assertEquals(0, Settings.exp);
        assertEquals(3, Settings.unopenedCapsules.size());
        // 10 to start plus the 6 gems.
        assertEquals(16, Settings.money);
        assertEquals(boosters + 1, Arrays.stream(Settings.boosterAmount).sum());
        for (String text : new String[] { "LEVEL UP", "X3", "X6", "X1", "10" })
        {
            assertTrue(text + " in " + m_App.texts(), m_App.shows(text));
        }
        assertEquals(AVSound.FANFARE_MUSIC, m_App.playingMusic());
        Layer banner = (Layer) AppHarness.get(AfterRound.menu(m_App), "m_Banner");
        Layer level = (Layer) AppHarness.get(AfterRound.menu(m_App), "m_LevelNum2");
        // The horizontal centres of the banner and the new level number must match within half a
        // unit.
        assertEquals(banner.getX() + banner.getWidth() / 2, level.getX() + level.getWidth() / 2, 0.5f);

        // A second tap on play after the level up must bring the capsule menu.
        AfterRound.tapButton(m_App, AfterRound.menu(m_App), "m_PlayBtn");
        assertTrue(m_App.until(() -> AfterRound.menu(m_App) instanceof CapsuleMenu, 3));
    }
}
