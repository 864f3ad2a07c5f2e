/*
 * Turns raw libGDX input into press, drag, release and click calls on registered touchables, steps
 * the registered transitions and updateables, and renders m_Scene. Subclasses set m_Renderer and
 * fill m_Scene. present needs m_Renderer, while touch conversion falls back to a manual formula
 * when it is absent. The press state lives per screen in m_Pressed and m_Touching, while all
 * screens share the static registries.
 */
package com.sytera.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;
import com.sytera.scene.renderer.BaseRenderer;
import com.sytera.scene.transitions.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the game's screens. AVGame drives it once a frame: touches, transitions, updateables,
 * the screen's own update, then drawing m_Scene.
 * <p>
 * The touchable, transition and updateable registries are static because entities without a
 * screen reference register themselves. Their callbacks often change the registries while they
 * are being walked (an end code adds the next transition, a click switches menus and removes
 * touchables), so every walk goes over a copy and skips entries removed meanwhile: nothing is
 * skipped or run twice, and entries added during a walk start on the next frame.
 */
public abstract class AVScreen
{
    /**
     * Membership here is the liveness test every walk uses: an entry removed in the middle of a
     * walk is skipped because contains then fails. Equality is by equals.
     */
    private static final List<Touchable> s_Touchables = new ArrayList<Touchable>();
    private static final List<Transition> s_Transitions = new ArrayList<Transition>();
    private static final List<Updateable> s_Updateables = new ArrayList<Updateable>();

    protected AVGame m_Game;
    protected BaseRenderer m_Renderer;
    protected Entity m_Scene;

    /**
     * Touchables that took the current press; only they hear the drag and the release.
     */
    private final List<Touchable> m_Pressed = new ArrayList<Touchable>();
    /**
     * Set from a press until its release. Only this flag keeps checkTouches running in the frame
     * after the finger lifts.
     */
    private boolean m_Touching;
    /**
     * Reused for every conversion; toGame overwrites it, so its values hold only until the next
     * call.
     */
    private final Vector3 m_Touch = new Vector3();

    /**
     * The registries are emptied here, before the subclass registers anything, because the new
     * screen is built before AVGame.setScreen drops the old one: the old screen's buttons and
     * timers must not carry over (the title's GUEST PLAY button would stay tappable).
     */
    public AVScreen(AVGame game)
    {
        removeTouchables();
        removeTransitions();
        removeUpdateables();
        m_Game = game;
        // A fresh, empty root that the subclass fills; present renders exactly this entity.
        m_Scene = new Entity();
    }

    /**
     * Adding something already registered does nothing, so it is never called twice a frame.
     */
    public static void addTouchable(Touchable t)
    {
        addOnce(s_Touchables, t);
    }

    public static void removeTouchable(Touchable t)
    {
        // Removing an entry that is not registered does nothing.
        s_Touchables.remove(t);
    }

    public static void removeTouchables()
    {
        s_Touchables.clear();
    }

    public static void addTransition(Transition t)
    {
        addOnce(s_Transitions, t);
    }

    public static void removeTransition(Transition t)
    {
        s_Transitions.remove(t);
    }

    public static void removeTransitions()
    {
        s_Transitions.clear();
    }

    public static void addUpdateable(Updateable u)
    {
        addOnce(s_Updateables, u);
    }

    public static void removeUpdateable(Updateable u)
    {
        s_Updateables.remove(u);
    }

    public static void removeUpdateables()
    {
        s_Updateables.clear();
    }

    /**
     * Reads the first pointer and turns it into Touchable calls, in game coordinates: on the press
     * onPress to every touchable containing the point; while held sendTouchInfo to those; on the
     * release onRelease, then onClick if the point is still inside, then onTouchUp. A press and
     * release that fall in the same frame still make a full tap.
     */
    public void checkTouches()
    {
        final boolean down = Gdx.input.isTouched();
        final boolean pressed = Gdx.input.justTouched();
        // In the frame after a lift, isTouched and justTouched are both false, so the m_Touching
        // check is what lets that frame through to do the release.
        if (!down && !pressed && !m_Touching)
        {
            return;
        }
        // Converted on every active frame, including the release frame, so onRelease and onClick
        // get the coordinates Gdx.input reports in that frame.
        toGame(Gdx.input.getX(), Gdx.input.getY());
        final float x = m_Touch.x;
        final float y = m_Touch.y;

        if (pressed)
        {
            // A new press while one is still open closes the old one first, so its touchables get
            // their release before any touchable gets the new press.
            if (m_Touching)
            {
                release(x, y);
            }
            press(x, y);
        }
        else if (down && m_Touching)
        {
            // A copy, because a drag callback may unregister touchables; any touchable removed
            // earlier in this walk gets no drag.
            for (Touchable t : new ArrayList<Touchable>(m_Pressed))
            {
                if (s_Touchables.contains(t))
                {
                    t.sendTouchInfo(x, y);
                }
            }
        }
        // Checked after the press branch. A tap whose press and lift fall in one frame has pressed
        // true and down false, so it is pressed above and released here in the same call.
        if (!down && m_Touching)
        {
            release(x, y);
        }
    }

    public void updateTransitions(float deltaTime)
    {
        for (Transition t : new ArrayList<Transition>(s_Transitions))
        {
            if (s_Transitions.contains(t))
            {
                t.update(deltaTime);
                if (t.isFinished())
                {
                    // A finished transition is removed after its last update, so it gets exactly
                    // one update in the frame it finishes and none afterwards.
                    s_Transitions.remove(t);
                }
            }
        }
    }

    public void updateUpdateables(float deltaTime)
    {
        for (Updateable u : new ArrayList<Updateable>(s_Updateables))
        {
            if (s_Updateables.contains(u))
            {
                u.update(deltaTime);
            }
        }
    }

    /**
     * The screen's own per-frame step, after touches, transitions and updateables.
     */
    public void update(float deltaTime)
    {
    }

    public void present(float deltaTime)
    {
        // m_Renderer must be set by the subclass before the first frame.
        m_Renderer.render(m_Scene);
    }

    public void backPressed()
    {
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    public void dispose()
    {
        // The renderer is the only thing disposed here.
        if (m_Renderer != null)
        {
            m_Renderer.dispose();
        }
    }

    public BaseRenderer getRenderer()
    {
        return m_Renderer;
    }

    private void press(float x, float y)
    {
        m_Touching = true;
        // A new press forgets the old set. Only touchables containing the press point join it, so
        // dragging into another touchable never presses that one.
        m_Pressed.clear();
        for (Touchable t : new ArrayList<Touchable>(s_Touchables))
        {
            if (s_Touchables.contains(t) && t.contains(x, y))
            {
                m_Pressed.add(t);
                // Added before onPress runs. If onPress unregisters it, the registry checks still
                // keep drag and release calls away from it.
                t.onPress(x, y);
            }
        }
    }

    /**
     * A touchable removed by an earlier callback of the same release (a menu switch) gets no
     * further calls.
     */
    private void release(float x, float y)
    {
        m_Touching = false;
        // The list is copied and cleared before any callback runs, so a callback that reads
        // m_Pressed or starts a press finds an empty list.
        final List<Touchable> pressed = new ArrayList<Touchable>(m_Pressed);
        m_Pressed.clear();
        for (Touchable t : pressed)
        {
            if (!s_Touchables.contains(t))
            {
                continue;
            }
            t.onRelease(x, y);
            // Rechecked because onRelease may unregister it. The click needs the lift point
            // inside, so sliding off a button cancels the click while onRelease and onTouchUp
            // still run.
            if (s_Touchables.contains(t) && t.contains(x, y))
            {
                t.onClick(x, y);
            }
            // Checked again because onClick may switch menus and remove this touchable.
            if (s_Touchables.contains(t))
            {
                t.onTouchUp(x, y);
            }
        }
    }

    /**
     * Pixels (y down) to game space (centred, y up) into m_Touch: through the renderer's camera,
     * or, for a screen without one, the inverse of AVGame.convertGameXToScreenX/Y.
     */
    private void toGame(float screenX, float screenY)
    {
        m_Touch.set(screenX, screenY, 0);
        if (m_Renderer != null)
        {
            // When a camera is present, it defines game space and the manual formula below is not
            // used.
            m_Renderer.unproject(m_Touch);
            return;
        }
        final float width = AVGame.getScreenWidth();
        final float height = AVGame.getScreenHeight();
        // Example: with a game width of 480 and an actual width of 1080, pixel x 540 gives 540 /
        // 1080 * 480 - 240 = 0, the centre.
        m_Touch.x = screenX / AVGame.getActualScreenWidth() * width - width / 2f;
        // The y axis is flipped: pixel y 0, the top row, gives height / 2, the top edge of game
        // space.
        m_Touch.y = height / 2f - screenY / AVGame.getActualScreenHeight() * height;
    }

    private static <T> void addOnce(List<T> list, T item)
    {
        if (!list.contains(item))
        {
            list.add(item);
        }
    }
}
