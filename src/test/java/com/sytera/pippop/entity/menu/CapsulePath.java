/*
 * Collects the steps the capsule tests share. toCapsuleMenu goes from the title to the capsule
 * menu through the leaderboard and the booster screen, and tapButton taps a named button of
 * whichever menu is current. Every tap is followed by a short run so the next menu exists before
 * it is read back.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AppHarness;
import com.sytera.pippop.PlayerPath;
import com.sytera.pippop.Settings;
import com.sytera.scene.Layer;

/**
 * Test helper: the taps a guest makes to reach the capsule menu, and taps on menu fields.
 */
final class CapsulePath
{
    private CapsulePath()
    {
    }

    /** Title → leaderboard → PLAY → boosters → the top bar's capsule button. */
    static CapsuleMenu toCapsuleMenu(AppHarness app)
    {
        PlayerPath.toLeaderboard(app);
        // Set before PLAY; the capsule button is then looked up on the top bar of the screen that
        // PLAY leads to.
        Settings.seenBoosterTutorial = true;
        app.tapText("PLAY");
        app.run(3);
        PlayerPath.tapCentre(app, (Layer) AppHarness.get(AppHarness.get(app.screen(), "m_TopBar"), "m_CapsuleBtn"));
        app.run(2);
        return (CapsuleMenu) PlayerPath.menu(app);
    }

    /** Taps a button field (a ScaleButton, placed by its centre) of the current menu. */
    static PipMenu tapButton(AppHarness app, String field)
    {
        // The menu returned is the one current after the tap, which can differ from the menu that
        // held the button, for instance when the button is a close button.
        PlayerPath.tapCentre(app, (Layer) AppHarness.get(PlayerPath.menu(app), field));
        app.run(2);
        return PlayerPath.menu(app);
    }

    /**
     * Adds the counts; an empty array gives 0.
     */
    static int sum(int[] counts)
    {
        int total = 0;
        for (int c : counts)
        {
            total += c;
        }
        return total;
    }
}
