/*
 * Seeds the shared preferences with progress from a different Facebook user. It then signs in a
 * local account and checks that the start reaches a game screen with the new id, starting money
 * and level 1, and that the new id is written back to the preferences.
 */
package com.sytera.pippop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.sytera.core.AppHarness;
import com.sytera.pippop.screens.GameScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A different user signing in resets the progress the last signed-in user left, and is remembered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserSwitchTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void otherUserStartsFresh()
    {
        // The stored progress belongs to user "old", with 99 money and level 6.
        RuntimeEnvironment.getApplication().getSharedPreferences("Pip pop", 0).edit()
                .putString("facebookID", "old").putInt("money", 99).putInt("level", 6).commit();
        // The account signed in is "me", which differs from the stored id.
        Session.setLocalAccount("me", "Me", "token", new String[0][]);
        m_App.start();
        // Waits until the sign-in has led to a game screen.
        assertTrue(m_App.until(() -> m_App.screen() instanceof GameScreen, 5));
        assertEquals("me", Settings.facebookID);
        // The fresh values 20 and 1 show that the old 99 and 6 were not kept.
        assertEquals(20, Settings.money);
        assertEquals(1, Settings.level);
        // The new id is saved, so the next start sees "me" as the last user.
        assertEquals("me", RuntimeEnvironment.getApplication().getSharedPreferences("Pip pop", 0).getString("facebookID", ""));
    }
}
