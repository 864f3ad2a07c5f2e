package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.sytera.core.AppHarness;
import com.sytera.math.Point;
import com.sytera.pippop.Settings;
import com.sytera.scene.Layer;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import javax.microedition.khronos.opengles.GL10;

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
        Settings.lastDailyPipTime = System.currentTimeMillis();
        waitFor(app, LoginMenu.class);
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
        assertTrue("no " + type.getSimpleName() + " but " + menu(app), app.until(() -> type.isInstance(menu(app))
                && (Boolean) AppHarness.get(menu(app), "m_IsOnScreen"), 6));
    }

    /** Taps one of the top bar's displays ("m_Back1" hearts, "m_Back2" gems). */
    static void tapBar(AppHarness app, String display)
    {
        app.tap((Layer) AppHarness.get(AppHarness.get(app.screen(), "m_TopBar"), display));
    }

    /**
     * AppHarness.whileDrawing with a flag in place of the interrupt, which a SharedPreferences
     * commit inside the game's pause can swallow, leaving the drawer running for ever.
     */
    public static void whileDrawing(AppHarness app, Runnable lifecycle)
    {
        AndroidGraphics graphics = (AndroidGraphics) app.activity.getGraphics();
        GL10 gl = (GL10) AppHarness.get(app, "m_GL");
        AtomicBoolean done = new AtomicBoolean();
        Thread drawer = new Thread(() ->
        {
            while (!done.get())
            {
                graphics.onDrawFrame(gl);
                LockSupport.parkNanos(2000000);
            }
        });
        drawer.start();
        try
        {
            lifecycle.run();
        }
        finally
        {
            done.set(true);
            try
            {
                drawer.join();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A scale button's origin is its centre. */
    static void tapCentre(AppHarness app, Layer button)
    {
        Point p = button.getGlobal(new Point(0, 0));
        app.tap((float) p.x, (float) p.y);
    }
}
