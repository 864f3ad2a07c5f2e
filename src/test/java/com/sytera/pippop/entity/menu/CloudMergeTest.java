/*
 * Checks how signing in merges a cloud save into local progress. The server's save for account
 * "me" is prepared with an sID of "other", and local values are set that differ from it. After the
 * sign-in button, the test waits for DailyPipSelector and checks each merged setting and the
 * stored cloud data.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.sytera.core.AppHarness;
import com.sytera.pippop.LoginSteps;
import com.sytera.pippop.Settings;
import com.sytera.scene.Layer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Signing in to an account whose cloud save came from another install merges that save into
 * the local progress (no new-account gems).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloudMergeTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void signInMergesSaveOfAnotherInstall()
    {
        LoginSteps.post(m_App, "_f", "user/save", "fId", "me", "s",
                "{\"sID\":\"other\",\"time\":\"1\",\"mon\":\"30\",\"lv\":\"4\",\"xp\":\"7\",\"bes\":\"999\",\"dgp\":\"3\",\"ba2\":\"2\"}");
        m_App.start();
        m_App.tapText("GUEST PLAY");
        LoginSteps.shown(m_App);
        Settings.money = 5;
        Settings.level = 2;
        Settings.exp = 50;
        Settings.bestEverScore = 100;
        Settings.dropGamePlays = 1;
        Settings.boosterAmount[2] = 1;

        Session.setLocalAccount("me", "Me", "token", new String[][] { { "f1", "Ann" } });
        LoginSteps.tapButton(m_App, (Layer) AppHarness.get(LoginSteps.menu(m_App), "m_LoginBtn"));
        assertTrue(m_App.until(() -> LoginSteps.menu(m_App) instanceof DailyPipSelector, 6));
        // Exactly one user/recover request is made during the merge.
        assertEquals(1, LoginSteps.count(m_App, "user/recover"));
        // Gems add up: local 5 + cloud 30 = 35, with no gems for a new account.
        assertEquals(35, Settings.money);
        // Level takes the higher value: max(2, 4) = 4.
        assertEquals(4, Settings.level);
        // Exp is the cloud's 7, not the local 50 and not a sum.
        assertEquals(7, Settings.exp);
        // The best score takes the higher value: max(100, 999) = 999.
        assertEquals(999, Settings.bestEverScore);
        // Plays add up: 1 + 3 = 4.
        assertEquals(4, Settings.dropGamePlays);
        // Boosters in slot 2 add up: 1 + 2 = 3.
        assertEquals(3, Settings.boosterAmount[2]);
        assertTrue(Settings.getCloudData().contains("\"sID\":\"other\""));
    }
}
