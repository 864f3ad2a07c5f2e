/*
 * Drives the app through the taps a guest player makes, from the title to the leaderboard, a
 * running round and the settings menu, and simulates the activity pausing and resuming. The
 * methods build on each other: toRound first runs toLeaderboard, and resume is meant to follow
 * pause. Each step taps, then runs a few frames so the next menu is in place before the next tap.
 * Screens and menus are reached through AppHarness.get on private fields such as m_CurrentMenu, so
 * the helpers only find what those fields currently hold.
 */
package com.sytera.pippop;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.sytera.core.AVGame;
import com.sytera.core.AppHarness;
import com.sytera.math.Point;
import com.sytera.pippop.entity.menu.PipMenu;
import com.sytera.scene.Layer;



/**
 * Test helper: the taps a guest makes from the title screen to the menus the settings, pause and
 * resume tests start from.
 */
public final class PlayerPath
{
    private PlayerPath()
    {
    }

    /** Title → GUEST PLAY → close the sign-in menu → the leaderboard (today's daily pip taken). */
    public static void toLeaderboard(AppHarness app)
    {
        // Marks today's daily pip as already taken before GUEST PLAY is tapped, so the guest path
        // ends on the leaderboard.
        Settings.lastDailyPipTime = System.currentTimeMillis();
        app.tapText("GUEST PLAY");
        app.run(3);
        tapCentre(app, (Layer) AppHarness.get(menu(app), "m_CloseBtn"));
        app.run(3);
    }

    /** Leaderboard → PLAY → boosters → PLAY: a main round runs. */
    public static void toRound(AppHarness app)
    {
        toLeaderboard(app);
        // Set before the first PLAY is tapped; GridRound.play sets the same value before the same
        // step.
        Settings.toBoosterWarning = 10;
        app.tapText("PLAY");
        app.run(3);
        // The second PLAY is on the booster menu; the first one opened it.
        app.tapText("PLAY");
        app.run(3);
    }

    /** The top bar's settings button. */
    public static void openSettings(AppHarness app)
    {
        tapCentre(app, (Layer) AppHarness.get(AppHarness.get(app.screen(), "m_TopBar"), "m_SettingsBtn"));
        app.run(2);
    }

    /**
     * Pauses the activity as the OS does, and waits until the game's pause() has run. libGDX
     * lets the OS call return before that: the pause is run by whichever thread draws next, the
     * drawer here or the view's own GL thread (through the event libGDX queues on it).
     */
    public static void pause(AppHarness app)
    {
        // Taken before the pause so that a pauseTime at or after it can only have been written by
        // this pause.
        final long before = System.currentTimeMillis();
        // The pause is issued while a frame is being drawn, so the drawer can run the game's
        // pause() that libGDX queues.
        app.whileDrawing(() -> app.controller.pause());
        if (!app.until(() -> Settings.pauseTime >= before, 5))
        {
            throw new AssertionError("the game did not pause");
        }
    }

    /** Resumes the activity; the game's resume() runs on the next frame drawn. */
    public static void resume(AppHarness app)
    {
        app.whileDrawing(() -> app.controller.resume());
        app.frame();
    }

    /** One touch event at a point in game space: press, move or lift. */
    public static void touch(AppHarness app, Point p, int action)
    {
        long now = SystemClock.uptimeMillis();
        // The point is converted from game space to screen pixels, because the view takes screen
        // coordinates; down time and event time are the same instant.
        MotionEvent e = MotionEvent.obtain(now, now, action, AVGame.convertGameXToScreenX((float) p.x), AVGame.convertGameYToScreenY((float) p.y), 0);
        ((AndroidGraphics) AppHarness.get(app, "m_Graphics")).getView().dispatchTouchEvent(e);
        // Returns the obtained event to Android's pool once dispatch has returned.
        e.recycle();
        // Two frames let the game handle the touch before the caller checks the result.
        app.frames(2);
    }

    /**
     * Returns whatever the screen's m_CurrentMenu field holds, cast to PipMenu; GridRound treats a
     * null there as no menu on screen.
     */
    public static PipMenu menu(AppHarness app)
    {
        return (PipMenu) AppHarness.get(app.screen(), "m_CurrentMenu");
    }

    /** Taps a layer whose origin is its centre (ScaleButton, PipSlider). */
    public static void tapCentre(AppHarness app, Layer l)
    {
        // Local (0, 0) is the layer's centre for these layers, so converting it to global
        // coordinates gives the point to tap.
        Point p = l.getGlobal(new Point(0, 0));
        app.tap((float) p.x, (float) p.y);
    }
}
