/*
 * Tests AVScreen.checkTouches without a running app: Gdx.input is a proxy that reads fields the
 * test sets, frame() sets them and polls once, and Box counts each Touchable call. The first test
 * traces the press, release and click rules. The second checks that a click which replaces the
 * registry stops calls to the removed touchables within the same release.
 */
package com.sytera.core;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.sytera.scene.Touchable;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;

/**
 * AVScreen turns the polled pointer into Touchable calls: a tap on a touchable clicks it once, a
 * release elsewhere does not, and callbacks may change the registry during the release.
 */
public class AVScreenTouchTest
{
    /**
     * Pointer state for the next poll, read by the Input proxy.
     */
    private boolean m_Down, m_Just;
    private int m_PixelX, m_PixelY;
    private AVScreen m_Screen;

    /** Counts calls; contains the 100 x 100 square around the game origin. */
    private static class Box implements Touchable
    {
        int presses, releases, clicks;

        /**
         * Strict bounds: a point exactly 50 from the origin is outside.
         */
        public boolean contains(float x, float y) { return Math.abs(x) < 50 && Math.abs(y) < 50; }
        public void sendTouchInfo(float x, float y) { }
        public void onPress(float x, float y) { presses++; }
        public void onRelease(float x, float y) { releases++; }
        public void onClick(float x, float y) { clicks++; }
        public void onTouchUp(float x, float y) { }
    }

    @Before
    public void setUp()
    {
        // Portrait 720 x 1280 pixels: game space is the same size, so pixel (360, 640) is game (0, 0).
        AVGame.setScreenSize(720, 1280);
        // Every Input method other than isTouched, justTouched and getX falls to the default
        // branch, which is what answers getY.
        Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] { Input.class },
                (proxy, method, args) -> {
                    switch (method.getName())
                    {
                        case "isTouched": return m_Down;
                        case "justTouched": return m_Just;
                        case "getX": return m_PixelX;
                        default: return m_PixelY;
                    }
                });
        // AVScreen is built with null; only checkTouches and the static registry are used.
        m_Screen = new AVScreen(null) { };
    }

    private void frame(boolean down, boolean just, int px, int py)
    {
        m_Down = down;
        m_Just = just;
        m_PixelX = px;
        m_PixelY = py;
        m_Screen.checkTouches();
    }

    @Test
    public void clickOnlyWhenReleasedInside()
    {
        Box box = new Box();
        AVScreen.addTouchable(box);
        // Registered twice, yet the asserts below expect one press and one click, so a duplicate
        // registration does not double the calls.
        AVScreen.addTouchable(box);

        // Press at game (0, 0), drag five pixels, release inside, then an idle frame that must not
        // click again.
        frame(true, true, 360, 640);
        frame(true, false, 365, 645);
        frame(false, false, 365, 645);
        frame(false, false, 365, 645);
        assertEquals(1, box.presses);
        assertEquals(1, box.clicks);

        // Pressed inside, released in a corner: released but not clicked.
        frame(true, true, 360, 640);
        // Pixel (0, 0) lies 360 game units left of the centre, far outside the box.
        frame(true, false, 0, 0);
        frame(false, false, 0, 0);
        assertEquals(2, box.releases);
        assertEquals(1, box.clicks);

        // Press and release within one frame still make a tap; a press outside reaches nothing.
        frame(false, true, 360, 640);
        frame(true, true, 0, 0);
        frame(false, false, 360, 640);
        assertEquals(3, box.presses);
        assertEquals(2, box.clicks);
    }

    @Test
    public void clickThatSwitchesMenusStopsCallsToRemovedTouchables()
    {
        final Box later = new Box();
        Box switcher = new Box()
        {
            @Override
            public void onClick(float x, float y)
            {
                super.onClick(x, y);
                // Runs during the release pass over the registry.
                AVScreen.removeTouchables();
                AVScreen.addTouchable(later);
            }
        };
        Box removed = new Box();
        AVScreen.addTouchable(switcher);
        AVScreen.addTouchable(removed);

        frame(true, true, 360, 640);
        frame(false, false, 360, 640);
        assertEquals(1, switcher.clicks);
        // removed got the press but no release or click, since it left the registry before its
        // turn; later, added mid-release, gets no calls at all.
        assertEquals(1, removed.presses);
        assertEquals(0, removed.releases + removed.clicks);
        assertEquals(0, later.presses + later.clicks);
    }
}
