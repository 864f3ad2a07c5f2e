/*
 * Pauses the drop game before any drop and checks that nothing is spent and nothing moves until
 * RESUME. First, a translated drop prompt, far wider than the screen, is used to check the
 * shrink-to-fit rule. The pause button is then tapped through its reflected field. The dropper's x
 * is sampled across paused time and again after RESUME. A final drop shows the daily drop is spent
 * only by the drop itself.
 */
package com.sytera.pippop.entity.dropgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AVGame;
import com.sytera.core.AppHarness;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.menu.PauseMenu;
import com.sytera.pippop.entity.menu.PipMenu;
import com.sytera.scene.Layer;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drop game's pause button stops the board without using a drop; RESUME goes on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DropPauseTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void pauseFreezesAndResumeReturns() throws Exception
    {
        m_App.start();
        DropSteps.toBoosters(m_App);
        Settings.playedDailyDrop = false;
        // A "TAP TO DROP!" text too wide for the screen is shrunk to fit, not grown.
        AppHarness.translate("TAP TO DROP!", "TAP ANYWHERE ON THE BOARD TO DROP YOUR PIP NOW!");
        DropSteps.tapDropButton(m_App);
        Layer dropText = m_App.findText("TAP ANYWHERE ON THE BOARD TO DROP YOUR PIP NOW!");
        // The long prompt must end up no wider than the screen width minus 50.
        assertTrue(dropText.getWidth() <= AVGame.getScreenWidth() - 50);

        m_App.tap((Layer) AppHarness.get(DropSteps.game(m_App), "m_PauseButton"));
        m_App.run(2);
        assertTrue(DropSteps.menu(m_App) instanceof PauseMenu);
        assertTrue(m_App.shows("PAUSED!"));
        // Opening the game and pausing it have not used the daily drop.
        assertFalse(Settings.playedDailyDrop);
        float x = DropSteps.dropperX(m_App);
        m_App.run(1);
        // A zero tolerance means the dropper must not move at all during a second of paused time.
        assertEquals(x, DropSteps.dropperX(m_App), 0f);

        m_App.tapText("RESUME");
        m_App.run(2);
        // RESUME sets the screen's next menu to DROP_GAME_RESUME. The dropper moving again
        // afterwards shows the board runs once more.
        assertEquals(PipMenu.Menu.DROP_GAME_RESUME, DropSteps.next(m_App));
        assertTrue(DropSteps.dropperX(m_App) != x);
        DropSteps.dropAndLand(m_App);
        // The drop made after resuming is the one that spends the daily drop.
        assertTrue(Settings.playedDailyDrop);
        assertTrue(m_App.shows("YOU WON!"));
    }
}
