/*
 * Shared helpers for the login tests, all working through an AppHarness: reading and seeding its
 * server, finding the current menu by reflection, and tapping menu and top-bar buttons at their
 * global origins. menu returns null off the game screen, so shown keeps waiting there. close and
 * openSettings expect the menu or top bar to hold the named button fields.
 */
package com.sytera.pippop;

import com.sytera.core.AppHarness;
import com.sytera.math.Point;
import com.sytera.network.WebAccess;
import com.sytera.network.WebData;
import com.sytera.scene.Layer;

import java.util.Map;

/** Steps the login tests share: what the server stand-in got, seeding it, and menu buttons. */
public class LoginSteps
{
    /** How many requests of a server function the stand-in received. */
    public static int count(AppHarness app, String function)
    {
        int n = 0;
        for (Map<String, String> fields : app.server.getReceived())
        {
            // Each received request is a map of form fields, and its server function is the _f
            // field.
            n += function.equals(fields.get("_f")) ? 1 : 0;
        }
        return n;
    }

    /** Posts a request to the stand-in as another device would: name, value, name, value, ... */
    public static void post(AppHarness app, String... fields)
    {
        // Arguments pair up as name then value; an odd trailing name is dropped, so 7 arguments
        // give 3 fields.
        WebData[] data = new WebData[fields.length / 2];
        for (int i = 0; i < data.length; i++)
        {
            data[i] = new WebData(fields[2 * i], fields[2 * i + 1]);
        }
        // Posts straight to the server URL from the test thread, and the reply is ignored.
        WebAccess.postRequest(data, app.server.getUrl());
    }

    /** The game screen's current menu, or null off the game screen. */
    public static Object menu(AppHarness app)
    {
        // The screen is read twice, and both reads return the same screen because no frame runs
        // between them.
        return app.screen() instanceof com.sytera.pippop.screens.GameScreen ? AppHarness.get(app.screen(), "m_CurrentMenu") : null;
    }

    /** Taps the current menu's X once the menu is fully shown. */
    public static void close(AppHarness app)
    {
        // The wait's result is ignored, so the tap goes ahead even if the menu never fully enters
        // within 4 s.
        shown(app);
        tapButton(app, (Layer) AppHarness.get(menu(app), "m_CloseBtn"));
    }

    /** Waits until the current menu has fully entered, so its buttons take touches. */
    public static boolean shown(AppHarness app)
    {
        // Draws frames for up to 4 s of game time; the cast expects every current menu to be a
        // PipMenu.
        return app.until(() -> menu(app) != null && ((com.sytera.pippop.entity.menu.PipMenu) menu(app)).isOnScreen(), 4);
    }

    /** Taps the top bar's settings button. */
    public static void openSettings(AppHarness app)
    {
        tapButton(app, (Layer) AppHarness.get(AppHarness.get(app.screen(), "m_TopBar"), "m_SettingsBtn"));
    }

    /** Taps a ScaleButton at its centre, which is its origin (AppHarness.tap(Layer) hits its corner). */
    public static void tapButton(AppHarness app, Layer button)
    {
        Point p = button.getGlobal(new Point(0, 0));
        app.tap((float) p.x, (float) p.y);
    }
}
