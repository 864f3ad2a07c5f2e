/*
 * Shared steps for the after-round tests. signIn sets up a local account with friends "ann" and
 * "bob", and must run before the app starts for the tests that use it. toGame then reaches the
 * game screen from the title, and playRound runs a round to its finish menu. Menu state and friend
 * entries are read through AppHarness.get on the live screen and Facebook manager. received
 * searches the calls recorded by the harness's server.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AppHarness;
import com.sytera.facebook.FacebookUser;
import com.sytera.math.Point;
import com.sytera.pippop.Settings;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.Layer;

/**
 * Test helper for the after-round tests: reaches the game screen, plays a round out to the finish
 * menu, and reads the screen's menu state.
 */
public final class AfterRound
{
    private AfterRound()
    {
    }

    /** Signs a local account in on the device, with friends Ann and Bob. */
    public static void signIn()
    {
        com.facebook.Session.setLocalAccount("me", "Me Myself", "tok", new String[][] { { "ann", "Ann Friend" }, { "bob", "Bob" } });
    }

    /** Title (GUEST PLAY for a guest) to the game screen with its first menu shown. */
    public static GameScreen toGame(AppHarness app)
    {
        // The check waits up to 10 for either the game screen or the title. On failure it reports
        // every text on screen.
        if (!app.until(() -> app.screen() instanceof GameScreen || app.shows("GUEST PLAY"), 10))
        {
            throw new AssertionError("no title or game screen: " + app.texts());
        }
        // A signed-in player can reach the game screen without the title's button, so GUEST PLAY
        // is tapped only when it is shown.
        if (app.shows("GUEST PLAY"))
        {
            app.tapText("GUEST PLAY");
        }
        // The game screen is returned only after its first menu is on screen.
        app.until(() -> menu(app) != null && menu(app).isOnScreen(), 10);
        return (GameScreen) app.screen();
    }

    /**
     * Starts a round as the boosters' PLAY does, gives it a score and lets its time run out,
     * up to the finish menu on screen.
     */
    public static void playRound(AppHarness app, int score)
    {
        ((GameScreen) app.screen()).changeToMenu(PipMenu.Menu.GAME);
        // The current menu becoming null marks the round taking over from the menus.
        app.until(() -> menu(app) == null, 5);
        app.run(1);
        // Score and time are set once the round is running. With 0.5 of time left, the round ends
        // well inside the 30-unit wait for the finish menu.
        Settings.score = score;
        Settings.timeRemaining = 0.5f;
        if (!app.until(() -> menu(app) instanceof FinishMenu && menu(app).isOnScreen(), 30))
        {
            throw new AssertionError("no finish menu: " + app.texts());
        }
    }

    /** Taps a button field (a ScaleButton, centred on its origin), then lets the menus change. */
    public static void tapButton(AppHarness app, Object owner, String field)
    {
        Point p = ((Layer) AppHarness.get(owner, field)).getGlobal(new Point(0, 0));
        app.tap((float) p.x, (float) p.y);
        app.run(2);
    }

    public static PipMenu menu(AppHarness app)
    {
        return (PipMenu) AppHarness.get(app.screen(), "m_CurrentMenu");
    }

    public static PipMenu.Menu next(AppHarness app)
    {
        return (PipMenu.Menu) AppHarness.get(app.screen(), "m_NextMenu");
    }

    /** The signed-in player's friend entry with the given id. */
    public static FacebookUser friend(AppHarness app, String id)
    {
        // Friends are matched by exact id. A missing id fails the test rather than returning null.
        for (FacebookUser u : app.game().getBase().getFacebookManager().getFriends())
        {
            if (u.id.equals(id))
            {
                return u;
            }
        }
        throw new AssertionError("no friend " + id);
    }

    /** Whether the server stand-in received a call with these form fields. */
    public static boolean received(AppHarness app, String... fields)
    {
        // fields are name/value pairs, so an odd count overruns the array. A call matches only if
        // every named field equals its value, and a field missing from the call never matches.
        // With no fields, any received call counts.
        for (java.util.Map<String, String> call : app.server.getReceived())
        {
            boolean all = true;
            for (int i = 0; i < fields.length; i += 2)
            {
                all &= fields[i + 1].equals(call.get(fields[i]));
            }
            if (all)
            {
                return true;
            }
        }
        return false;
    }
}
