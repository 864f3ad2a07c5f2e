/*
 * Static player steps for the shop and energy tests, all driving one AppHarness. toLeaderboard
 * walks a guest from the title to the leaderboard, waitFor polls until a menu is entered, and the
 * tap helpers hit top-bar displays or a button's centre. Each helper reads the screen's
 * m_CurrentMenu field by reflection at the moment it runs, so it always sees whichever menu is
 * current then.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertTrue;


import com.sytera.core.AppHarness;
import com.sytera.math.Point;
import com.sytera.pippop.Settings;
import com.sytera.scene.Layer;



/**
 * Player steps shared by the shop and energy tests: a guest reaches the leaderboard with the top
 * bar in, opens menus through its displays and taps buttons laid out around their centre.
 */
public final class ShopPlay
{
    private ShopPlay()
    {
    }

    /** Title, GUEST PLAY, then X on the sign-in menu; no daily pip is due. */
    public static void toLeaderboard(AppHarness app)
    {
        app.tapText("GUEST PLAY");
        // Set before the sign-in menu is closed, so that closing it leads to the leaderboard
        // instead of the daily pip selector.
        Settings.lastDailyPipTime = System.currentTimeMillis();
        waitFor(app, LoginMenu.class);
        // The close button is tapped at its origin rather than through app.tap(Layer), because a
        // scale button is laid out around its origin.
        tapCentre(app, (Layer) AppHarness.get(menu(app), "m_CloseBtn"));
        waitFor(app, LeaderboardMenu.class);
        app.run(1);
    }

    static Object menu(AppHarness app)
    {
        return AppHarness.get(app.screen(), "m_CurrentMenu");
    }

    /** Waits until a menu of the type has finished entering, so its buttons take touches. */
    static void waitFor(AppHarness app, Class<?> type)
    {
        // The type check comes first and short-circuits, so m_IsOnScreen is read only from a menu
        // of the right type and never from null. If the wait fails, the message names the menu
        // that is actually shown.
        assertTrue("no " + type.getSimpleName() + " but " + menu(app), app.until(() -> type.isInstance(menu(app))
                && (Boolean) AppHarness.get(menu(app), "m_IsOnScreen"), 6));
    }

    /** Taps one of the top bar's displays ("m_Back1" hearts, "m_Back2" gems). */
    static void tapBar(AppHarness app, String display)
    {
        app.tap((Layer) AppHarness.get(AppHarness.get(app.screen(), "m_TopBar"), display));
    }

    /** A scale button's origin is its centre. */
    static void tapCentre(AppHarness app, Layer button)
    {
        // Maps the button's local origin to screen coordinates; for a scale button that point is
        // its middle.
        Point p = button.getGlobal(new Point(0, 0));
        app.tap((float) p.x, (float) p.y);
    }
}
