/*
 * Starts the app harness, signs a local Facebook account with one friend in through
 * Session.setLocalAccount, taps the title button, then waits first for the loading text and then
 * for the daily selector menu. It then checks the money reward, the stored server and Facebook
 * state, and that exactly one user/create call was made with no errors recorded. The harness is
 * stopped after every test.
 */
package com.sytera.pippop.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.sytera.core.AppHarness;
import com.sytera.pippop.LoginSteps;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.menu.DailyPipSelector;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The title screen's Facebook button signs a new player in and opens the game past the login menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TitleLoginTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void facebookButtonCreatesAccountWithTwentyGems()
    {
        m_App.start();
        // The balance is read before login so the +20 check holds whatever the harness starts
        // with; from 5 it must reach 25.
        int money = Settings.money;
        Session.setLocalAccount("me", "Me", "token", new String[][] { { "f1", "Ann" } });
        m_App.tapText("play with friends");
        assertTrue(m_App.until(() -> m_App.shows("LOADING..."), 2));
        assertTrue(m_App.until(() -> LoginSteps.menu(m_App) instanceof DailyPipSelector, 5));
        assertTrue(m_App.screen() instanceof GameScreen);
        assertEquals(money + 20, Settings.money);
        assertTrue(Settings.createdOnServer);
        assertEquals("me", Settings.facebookID);
        // The app keeps running before the count, so a user/create sent after the menu appears
        // would also be counted.
        m_App.run(2);
        assertEquals(1, LoginSteps.count(m_App, "user/create"));
        assertEquals(new ArrayList<String>(), m_App.errors());
    }
}
