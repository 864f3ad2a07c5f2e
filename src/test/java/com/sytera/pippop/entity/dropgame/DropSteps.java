/*
 * Helper steps shared by the drop-game tests. They tap through the app to the booster menu, start
 * and land a drop, and read state back. Most reads use AppHarness.get on the current screen's
 * fields, so the helpers see the live DropGameScreen, menus and dropper body. The static prize
 * field is read by direct reflection, and analytics events are read from Robolectric's log.
 * toBoosters must run after the app has started, and dropAndLand needs a drop game on screen.
 */
package com.sytera.pippop.entity.dropgame;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.physics.box2d.Body;
import com.sytera.core.AppHarness;
import com.sytera.math.Point;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.menu.BoosterMenu;
import com.sytera.pippop.entity.menu.PipDropFinishMenu;
import com.sytera.pippop.entity.menu.PipMenu;
import com.sytera.scene.Layer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * Test helper: the taps a guest makes to reach the booster menu and to play one drop, and what the
 * drop game tests read back.
 */
final class DropSteps
{
    private DropSteps()
    {
    }

    /** Title → GUEST PLAY → close sign-in → leaderboard PLAY → the booster menu. */
    static void toBoosters(AppHarness app)
    {
        // toBoosterWarning is set to 10 so that PLAY in the drop tests does not bring up the
        // booster warning, which BoosterWarningTest shows appearing when the counter is 1.
        Settings.lastDailyPipTime = System.currentTimeMillis();
        Settings.toBoosterWarning = 10;
        app.tapText("GUEST PLAY");
        app.run(3);
        // The sign-in menu's close button is centred on its origin, so tapCentre hits it.
        tapCentre(app, (Layer) AppHarness.get(menu(app), "m_CloseBtn"));
        app.run(3);
        app.tapText("PLAY");
        app.run(3);
        assertTrue(menu(app) instanceof BoosterMenu);
    }

    /** The booster menu's drop (mini game) button. */
    static void tapDropButton(AppHarness app)
    {
        tapCentre(app, (Layer) AppHarness.get(menu(app), "m_MiniGameBtn"));
        app.run(3);
    }

    /** Taps the board, then waits for the pip to land; returns the slot (0..4) it landed in. */
    static int dropAndLand(AppHarness app)
    {
        // The dropper body is fetched before the tap, and the same reference is read again once
        // the finish menu is next, to locate the landing slot.
        Body dropper = (Body) AppHarness.get(game(app), "m_Dropper");
        app.tap(0, -200);
        // The screen's next menu turning to MINI_GAME_FINISH marks the landing. The wait allows up
        // to 60.
        assertTrue(app.until(() -> next(app) == PipMenu.Menu.MINI_GAME_FINISH, 60));
        // As a worked case, a position whose x times PTM_RATIO is 0 gives (0 + 360) / 144 = 2.5,
        // floored to slot 2. A value of -360 gives slot 0, and 359 gives 4.99, which is slot 4.
        int slot = (int) Math.floor((dropper.getPosition().x * DropGameScreen.PTM_RATIO + 360) / 144);
        // Two more units let the prize menu come up before the caller checks its texts.
        app.run(2);
        return slot;
    }

    static DropGameScreen game(AppHarness app)
    {
        return (DropGameScreen) AppHarness.get(app.screen(), "m_MiniGame");
    }

    static DropPrizes.Prize[] prizes(AppHarness app)
    {
        return (DropPrizes.Prize[]) AppHarness.get(game(app), "m_Prizes");
    }

    static float dropperX(AppHarness app)
    {
        return ((Body) AppHarness.get(game(app), "m_Dropper")).getPosition().x;
    }

    /** The prize the drop prize menu shows. */
    static DropPrizes.Prize shownPrize() throws Exception
    {
        // s_LastPrize is a static field, so it is read with a null instance. setAccessible is
        // needed because the field is not visible here.
        Field f = PipDropFinishMenu.class.getDeclaredField("s_LastPrize");
        f.setAccessible(true);
        return (DropPrizes.Prize) f.get(null);
    }

    static PipMenu menu(AppHarness app)
    {
        return (PipMenu) AppHarness.get(app.screen(), "m_CurrentMenu");
    }

    static PipMenu.Menu next(AppHarness app)
    {
        return (PipMenu.Menu) AppHarness.get(app.screen(), "m_NextMenu");
    }

    /** Analytics events logged so far ("category|action|label|value"). */
    static List<String> events()
    {
        List<String> out = new ArrayList<String>();
        // Only messages starting with "event " are kept, with those six characters stripped,
        // leaving the pipe-separated fields.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AVAnalytics"))
        {
            if (item.msg.startsWith("event "))
            {
                out.add(item.msg.substring(6));
            }
        }
        return out;
    }

    /** Taps a layer whose origin is its centre (ScaleButton). */
    static void tapCentre(AppHarness app, Layer l)
    {
        // The layer's local (0, 0) is its centre, so its global position is the point to tap.
        Point p = l.getGlobal(new Point(0, 0));
        app.tap((float) p.x, (float) p.y);
    }
}
