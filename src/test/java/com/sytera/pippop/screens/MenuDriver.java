/*
 * Wraps one AppHarness for the menu tests and reads the game screen through reflection. menu() is
 * the screen's m_CurrentMenu, and every tap, wait and text lookup goes through it, so each call
 * sees whatever menu is current at that moment. Text lookup walks the layer tree depth first and
 * skips hidden or zero-scaled branches, so only shown texts count. startAsGuest is followed by
 * dailyToBoosters, and signIn must come before app.start().
 */
package com.sytera.pippop.screens;

import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.math.Point;
import com.sytera.network.WebAccess;
import com.sytera.network.WebData;
import com.sytera.pippop.entity.menu.BoosterMenu;
import com.sytera.pippop.entity.menu.DailyPipSelector;
import com.sytera.pippop.entity.menu.LeaderboardMenu;
import com.sytera.pippop.entity.menu.LoginMenu;
import com.sytera.pippop.entity.menu.PipMenu;
import com.sytera.scene.Layer;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.text.AVTextObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the game screen's menus for the menu tests: the current menu, taps on its buttons, its
 * texts and the top bar, and the ways in as a guest or as a signed-in player.
 */
public class MenuDriver
{
    /**
     * Public so tests can reach the harness directly; each test's tearDown stops it.
     */
    public final AppHarness app = new AppHarness();

    public GameScreen screen()
    {
        return (GameScreen) app.screen();
    }

    public PipMenu menu()
    {
        // Returns null instead of failing a cast while the title or another screen is up, so waits
        // can poll from any screen.
        return app.screen() instanceof GameScreen ? (PipMenu) AppHarness.get(app.screen(), "m_CurrentMenu") : null;
    }

    /** A part of the top bar, e.g. "m_Back2" (gems). */
    public Layer bar(String name)
    {
        return (Layer) AppHarness.get(AppHarness.get(app.screen(), "m_TopBar"), name);
    }

    /** Frames until a menu of the type has entered. */
    public <T extends PipMenu> T await(Class<T> type)
    {
        // Polls for up to 6; on failure the message lists the current menu and its texts.
        // isInstance(null) is false, so isOnScreen is only called on an existing menu.
        assertTrue("no " + type.getSimpleName() + " but " + menu() + " " + texts(),
                app.until(() -> type.isInstance(menu()) && menu().isOnScreen(), 6));
        return type.cast(menu());
    }

    /** Taps the middle of a layer; a scale button is laid out round its own origin. */
    public void tap(Layer l)
    {
        if (l instanceof ScaleButton)
        {
            // Maps the local origin to screen coordinates, which is the centre of a scale button.
            Point p = l.getGlobal(new Point(0, 0));
            app.tap((float) p.x, (float) p.y);
        }
        else
        {
            app.tap(l);
        }
    }

    /** Taps a button field of the current menu, e.g. "m_CloseBtn". */
    public void tapField(String name)
    {
        tap((Layer) AppHarness.get(menu(), name));
    }

    /** Taps a text shown by the current menu (case-insensitive). */
    public void tapText(String text)
    {
        // Stops at the first match in drawing order, so when a text appears twice, the first one
        // drawn is tapped.
        for (AVTextObject t : textObjects(menu(), new ArrayList<AVTextObject>()))
        {
            if (text.equalsIgnoreCase(textOf(t)))
            {
                app.tap(t);
                return;
            }
        }
        // On failure, lists the menu's shown texts to show what was there instead.
        throw new AssertionError("no \"" + text + "\" in " + texts());
    }

    /** The texts of the current menu, in drawing order. */
    public List<String> texts()
    {
        return texts(menu());
    }

    /** The shown texts under a layer, in drawing order. */
    public static List<String> texts(Layer layer)
    {
        List<String> out = new ArrayList<String>();
        for (AVTextObject t : textObjects(layer, new ArrayList<AVTextObject>()))
        {
            out.add(textOf(t));
        }
        return out;
    }

    /** Starts as a guest and closes the sign-in offer, so the daily pip comes. */
    public void startAsGuest()
    {
        app.start();
        app.tapText("GUEST PLAY");
        await(LoginMenu.class);
        tapField("m_CloseBtn");
    }

    /** From the daily selector: stop it, NEXT, then PLAY on the leaderboard. */
    public BoosterMenu dailyToBoosters()
    {
        await(DailyPipSelector.class);
        // The tap at 0,0 stops the selector before NEXT is looked for.
        app.tap(0, 0);
        tapText("NEXT");
        await(LeaderboardMenu.class);
        tapText("PLAY");
        return await(BoosterMenu.class);
    }

    /** A score of a user on the server stand-in. */
    public void post(String id, int score)
    {
        // Posts score/post with fId and s fields straight to the harness server's URL.
        WebAccess.postRequest(new WebData[] { new WebData("_f", "score/post"), new WebData("fId", id), new WebData("s", "" + score) },
                app.server.getUrl());
    }

    /** Signs "me" in with {id, name} friends; start() then logs in. */
    public void signIn(String[][] friends)
    {
        com.facebook.Session.setLocalAccount("me", "Me Player", "token", friends);
    }

    @SuppressWarnings("unchecked")
    private static List<AVTextObject> textObjects(Layer layer, List<AVTextObject> out)
    {
        // Prunes hidden layers and layers with zero x scale together with all their children.
        if (layer == null || !layer.visible || layer.scaleX == 0)
        {
            return out;
        }
        if (layer instanceof AVTextObject)
        {
            out.add((AVTextObject) layer);
        }
        // Iterates over a copy of m_Children, so the walk never runs over the layer's own list.
        for (Layer child : new ArrayList<Layer>((List<Layer>) AppHarness.get(layer, "m_Children")))
        {
            textObjects(child, out);
        }
        return out;
    }

    private static String textOf(AVTextObject t)
    {
        // Reads the raw m_Text field by reflection, so case and formatting are as stored.
        return (String) AppHarness.get(t, "m_Text");
    }
}
