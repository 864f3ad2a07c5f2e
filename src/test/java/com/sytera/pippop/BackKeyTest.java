/*
 * Takes the app to the leaderboard, presses BACK and then DEL through the activity, and checks
 * that the app is still running on the same screen with the same menu. Two frames between press
 * and release let the game handle each key. The flag read from the game shows whether it took the
 * key as BACK.
 */
package com.sytera.pippop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import com.sytera.core.AVScreen;
import com.sytera.core.AppHarness;
import com.sytera.pippop.entity.menu.PipMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** BACK reaches the screen, which does nothing with it; neither it nor DEL closes the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackKeyTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void backKeyLeavesAppAndMenuAsTheyAre()
    {
        m_App.start();
        PlayerPath.toLeaderboard(m_App);
        AVScreen screen = m_App.screen();
        PipMenu menu = PlayerPath.menu(m_App);
        for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DEL })
        {
            m_App.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            m_App.frames(2);
            // The game routes BACK to the screen; DEL is not its back key.
            assertEquals(key == KeyEvent.KEYCODE_BACK, AppHarness.get(m_App.game(), "m_BackPressed"));
            m_App.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            // A second of frames after each release lets any change the key might have started
            // finish before the next key and the final checks.
            m_App.run(1);
        }
        assertFalse(m_App.activity.isFinishing());
        assertSame(screen, m_App.screen());
        assertSame(menu, PlayerPath.menu(m_App));
    }
}
