/*
 * Checks that the bonus-point tutorial appears only on the first close of the capsule menu. The
 * first close must show CapsuleTutorial and set capsuleTutorialDone, and OK must lead to the
 * boosters with the flag saved in the "Pip pop" preferences. A later close must go straight back
 * to BoosterMenu.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.sytera.core.AppHarness;
import com.sytera.pippop.PlayerPath;
import com.sytera.pippop.Settings;
import com.sytera.scene.Layer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The first close of the capsule menu explains the toy bonus points once; later closes go
 * straight back to the boosters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CapsuleTutorialTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void firstCloseShowsTheBonusTutorialOnce()
    {
        m_App.start();
        // A fresh start must not have the flag set yet, or the first close would not show the
        // tutorial.
        assertFalse(Settings.capsuleTutorialDone);
        CapsulePath.toCapsuleMenu(m_App);

        PipMenu tutorial = CapsulePath.tapButton(m_App, "m_CloseBtn");
        assertTrue(tutorial instanceof CapsuleTutorial);
        assertTrue(m_App.shows("BONUS POINTS"));
        assertTrue(m_App.shows("1 TOY = 100") && m_App.shows("MAX 100,000"));
        // The flag is already set while the tutorial is still on screen, before OK is tapped.
        assertTrue(Settings.capsuleTutorialDone);

        m_App.tapText("OK");
        m_App.run(2);
        assertTrue(PlayerPath.menu(m_App) instanceof BoosterMenu);
        // Checks the saved copy too, not just the in-memory setting.
        assertTrue(Gdx.app.getPreferences("Pip pop").getBoolean("capsuleTutorialDone"));

        // The capsule button is back with the boosters, rebuilt on its own background; this time
        // X leaves at once.
        Layer button = (Layer) AppHarness.get(AppHarness.get(m_App.screen(), "m_TopBar"), "m_CapsuleBtn");
        // The button's sprite must be among its children again.
        assertTrue(((List<?>) AppHarness.get(button, "m_Children")).contains(AppHarness.get(button, "m_Sprite")));
        PlayerPath.tapCentre(m_App, button);
        m_App.run(2);
        assertTrue(PlayerPath.menu(m_App) instanceof CapsuleMenu);
        // With the flag set, X returns to BoosterMenu directly.
        assertTrue(CapsulePath.tapButton(m_App, "m_CloseBtn") instanceof BoosterMenu);
        assertEquals(new ArrayList<String>(), m_App.errors());
    }
}
