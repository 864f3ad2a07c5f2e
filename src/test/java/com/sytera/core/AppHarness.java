/*
 * Drives the whole app inside a Robolectric test. The constructor starts GameServerStandIn and
 * publishes its URL, and start builds AVActivity and feeds libGDX's AndroidGraphics the surface
 * calls a GL thread would make. Every later step goes through frame, which renders one
 * fixed-length frame and then drains the main looper. Input helpers turn game-space points into
 * MotionEvents for libGDX's view, and reflection helpers read private game fields such as the
 * scene tree, sound slots and translation table. Calls must go construction, start, then any
 * frames, taps or queries, and finally stop; every query reads the screen that is current at call
 * time.
 */
package com.sytera.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.sytera.pippop.AVActivity;
import com.sytera.pippop.server.GameServerStandIn;
import com.sytera.scene.Layer;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.math.Point;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.text.AVWrappingGlowTextObject;
import com.sytera.translations.AVTranslation;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the host's part for the app under Robolectric, which has no GL thread: builds AVActivity,
 * drives libGDX's AndroidGraphics surface calls and frames, turns game-space taps into view touches,
 * runs lifecycle calls while frames are drawn, and points the game at the server stand-in.
 */
public class AppHarness
{
    /** Seconds of game time each frame advances. */
    public static final float FRAME = 1f / 30f;

    /**
     * Created with the harness and stopped by stop; tests read what it received and seed it
     * through its URL.
     */
    public final GameServerStandIn server;
    /**
     * controller and activity are only set by start, so any screen query before start fails with a
     * NullPointerException.
     */
    public ActivityController<AVActivity> controller;
    public AVActivity activity;
    /**
     * libGDX's graphics object taken from the activity; every surface call, frame and touch goes
     * through it.
     */
    private AndroidGraphics m_Graphics;
    /**
     * A GL10 built as a dynamic proxy answers glGetString with a fixed string and every other GL
     * call with null, so libGDX can run its render path with no real GL context.
     */
    private final GL10 m_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> method.getName().equals("glGetString") ? "stand-in" : null);

    /**
     * The server URL goes into the pippop.server system property before any activity exists, so
     * the game that start builds later sees that address. Every media source Robolectric's
     * MediaPlayer opens is reported as 2000 ms long with no preparation delay, so music can
     * prepare and play.
     */
    public AppHarness()
    {
        server = new GameServerStandIn();
        System.setProperty("pippop.server", server.getUrl());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Starts the activity and its surface, then draws the first frames. */
    public AppHarness start()
    {
        // setup() takes the activity through create, start and resume before the surface exists.
        controller = Robolectric.buildActivity(AVActivity.class).setup();
        activity = controller.get();
        m_Graphics = (AndroidGraphics) activity.getGraphics();
        // Surface creation comes before the size change and the frames, in the same order a real
        // GL thread would use; 720 by 1280 is the size the game lays out against.
        m_Graphics.onSurfaceCreated(m_GL, null);
        m_Graphics.onSurfaceChanged(m_GL, 720, 1280);
        frames(3);
        return this;
    }

    /** Stops the server stand-in and signs the sign-in and billing stand-ins out. */
    public void stop()
    {
        // The sign-in account and billing store are static state and would otherwise carry over
        // into the next test in the same JVM.
        server.stop();
        com.facebook.Session.clearLocalAccount();
        com.sytera.billing.store.BillingStore.reset();
    }

    public AVGame game()
    {
        // Read by reflection from the activity's private game field.
        return (AVGame) get(activity, "game");
    }

    public AVScreen screen()
    {
        return game().m_Screen;
    }

    /** One frame of game time: libGDX renders, then the main looper runs what was posted to it. */
    public void frame()
    {
        set(m_Graphics, "lastFrameTime", System.nanoTime() - (long) (FRAME * 1e9f));
        // lastFrameTime is pushed back by one FRAME, so libGDX measures a delta of about 1/30 s
        // plus the real time this call takes, whatever the wall clock did since the last frame.
        m_Graphics.onDrawFrame(m_GL);
        // Idling the main looper runs the Runnables and broadcasts the frame posted, so their
        // effects are seen before the next frame.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void frames(int count)
    {
        for (int i = 0; i < count; i++)
        {
            frame();
        }
    }

    /** Seconds of game time. */
    public void run(float seconds)
    {
        // Rounds up to whole frames: run(1) draws 30 frames and run(0.05f) draws 2.
        frames((int) Math.ceil(seconds / FRAME));
    }

    /** Draws frames until the condition holds, waiting a little for threads (server calls). */
    public boolean until(BooleanSupplier condition, float seconds)
    {
        // Gives up only when both limits have passed: more frames than the given seconds hold, and
        // those seconds plus 3 s of wall time. With seconds = 6 that means over 180 frames and at
        // least 9 s, which leaves room for server calls on other threads.
        long end = System.currentTimeMillis() + (long) (seconds * 1000) + 3000;
        int frames = (int) (seconds / FRAME);
        // The condition is checked before each frame, so a condition that is already true draws
        // nothing and returns true.
        for (int i = 0; !condition.getAsBoolean(); i++)
        {
            if (i > frames && System.currentTimeMillis() > end)
            {
                return false;
            }
            frame();
            // Past the frame budget, each frame is followed by a pause: SystemClock.sleep moves
            // Robolectric's clock on, and the real sleep lets other threads progress.
            if (i > frames)
            {
                SystemClock.sleep(5);
                sleep(5);
            }
        }
        return true;
    }

    /** A tap at a point in game space (centred on 0,0, y up), pressed for a few frames. */
    public void tap(float x, float y)
    {
        // Two frames between press and release let the game see the touch as held before it ends.
        press(x, y, MotionEvent.ACTION_DOWN);
        frames(2);
        press(x, y, MotionEvent.ACTION_UP);
        frames(2);
    }

    /** A drag in game space from one point to another. */
    public void drag(float x1, float y1, float x2, float y2)
    {
        press(x1, y1, MotionEvent.ACTION_DOWN);
        frames(2);
        // Sends five MOVE events at even fifths of the path, each followed by a frame. From (0,0)
        // to (100,50) they land at (20,10), (40,20) and on to (100,50), so the last MOVE is
        // already at the end point before UP.
        for (int i = 1; i <= 5; i++)
        {
            press(x1 + (x2 - x1) * i / 5f, y1 + (y2 - y1) * i / 5f, MotionEvent.ACTION_MOVE);
            frame();
        }
        press(x2, y2, MotionEvent.ACTION_UP);
        frames(2);
    }

    /** Taps the centre of the first shown text that reads as given (case-insensitive). */
    public void tapText(String text)
    {
        // Uses the first match in drawing order; the error lists every shown text, so a failure
        // shows what was on screen instead.
        Layer l = findText(text);
        if (l == null)
        {
            throw new AssertionError("no text \"" + text + "\" on screen: " + texts());
        }
        tap(l);
    }

    /**
     * Taps the centre of a layer (a wrapping glow text is placed by its top centre, a scale button
     * is drawn centred on its origin).
     */
    public void tap(Layer l)
    {
        // Dividing by the scale gives sizes in the layer's own unscaled space, which is where the
        // local point passed to getGlobal is measured.
        float w = l.getWidth() / l.scaleX;
        float h = l.getHeight() / l.scaleY;
        // The local point depends on the layer type: the origin for a ScaleButton, half the height
        // off the origin for a wrapping glow text, and the middle of the box measured from the
        // origin for any other layer.
        Point p = l.getGlobal(l instanceof ScaleButton ? new Point(0, 0)
                : l instanceof AVWrappingGlowTextObject ? new Point(0, -h / 2) : new Point(w / 2, h / 2));
        tap((float) p.x, (float) p.y);
    }

    /**
     * Runs a lifecycle call while another thread draws frames, as libGDX waits for its GL thread;
     * the drawing goes on a little after the call returns, since libGDX wakes the caller before it
     * has run the game's own pause or resume.
     */
    public void whileDrawing(Runnable lifecycle)
    {
        // The flag is the only state shared with the drawer thread; an AtomicBoolean makes the
        // stop visible to it.
        final AtomicBoolean stop = new AtomicBoolean();
        Thread drawer = new Thread(() ->
        {
            while (!stop.get())
            {
                // Frames keep coming, so a lifecycle call that blocks on libGDX's render loop can
                // return.
                m_Graphics.onDrawFrame(m_GL);
                sleep(2);
            }
        });
        drawer.start();
        try
        {
            lifecycle.run();
            sleep(200);
        }
        finally
        {
            // The drawer is stopped and joined in finally, so it never outlives this call, even
            // when the lifecycle call throws; an interrupted join restores the interrupt flag
            // instead of swallowing it.
            stop.set(true);
            try
            {
                drawer.join();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        // Back on the test thread, runs what the lifecycle call and the frames posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the current screen shows, in drawing order. */
    public List<String> texts()
    {
        List<String> out = new ArrayList<String>();
        // Builds a fresh list on each call; a text object with no String field contributes null.
        for (AVTextObject t : textObjects(screen().m_Scene, new ArrayList<AVTextObject>()))
        {
            out.add(textOf(t));
        }
        return out;
    }

    public AVTextObject findText(String text)
    {
        // equalsIgnoreCase returns false for a null text, so objects without text never match.
        for (AVTextObject t : textObjects(screen().m_Scene, new ArrayList<AVTextObject>()))
        {
            if (text.equalsIgnoreCase(textOf(t)))
            {
                return t;
            }
        }
        return null;
    }

    public boolean shows(String text)
    {
        return findText(text) != null;
    }

    /** The music slot that is playing, or -1. */
    @SuppressWarnings("unchecked")
    public int playingMusic()
    {
        // m_Music maps a slot number to an object that holds its Music in m_Track. A slot with no
        // track is passed over, and the first playing slot in the map's iteration order is
        // returned.
        java.util.Map<Integer, Object> slots = (java.util.Map<Integer, Object>) get(game().m_SoundPlayer, "m_Music");
        for (java.util.Map.Entry<Integer, Object> slot : slots.entrySet())
        {
            com.badlogic.gdx.audio.Music track = (com.badlogic.gdx.audio.Music) get(slot.getValue(), "m_Track");
            if (track != null && track.isPlaying())
            {
                return slot.getKey();
            }
        }
        return -1;
    }

    /** Errors the app logged. */
    public List<String> errors()
    {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
        {
            // Keeps ERROR and ASSERT entries, and entries at any level that carry a throwable.
            if (item.type >= android.util.Log.ERROR || item.throwable != null)
            {
                out.add(item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
            }
        }
        return out;
    }

    /** The shown layers of a type on the current screen. */
    public <T> List<T> all(Class<T> type)
    {
        return shown(screen().m_Scene, type, new ArrayList<T>());
    }

    public int count(Class<?> type)
    {
        return all(type).size();
    }

    private static List<AVTextObject> textObjects(Layer layer, List<AVTextObject> out)
    {
        return shown(layer, AVTextObject.class, out);
    }

    /** Shown layers: visible and not shrunk to nothing along the whole path from the scene. */
    @SuppressWarnings("unchecked")
    private static <T> List<T> shown(Layer layer, Class<T> type, List<T> out)
    {
        // A hidden layer, or one scaled to zero on either axis, cuts off its whole subtree, so
        // none of its children are counted. The walk is depth-first with each parent before its
        // children.
        if (layer == null || !layer.visible || layer.scaleX == 0 || layer.scaleY == 0)
        {
            return out;
        }
        if (type.isInstance(layer))
        {
            out.add((T) layer);
        }
        // Children come from the private m_Children field; null means a layer with none.
        List<Layer> children = (List<Layer>) get(layer, "m_Children");
        if (children != null)
        {
            // Iterating over a copy keeps the walk from failing if the child list changes while it
            // runs.
            for (Layer child : new ArrayList<Layer>(children))
            {
                shown(child, type, out);
            }
        }
        return out;
    }

    private static String textOf(AVTextObject t)
    {
        // Takes the first non-static String field it finds as the text shown, searching the
        // concrete class before its superclasses; returns null if no such field exists.
        for (Class<?> c = t.getClass(); c != null; c = c.getSuperclass())
        {
            for (Field f : c.getDeclaredFields())
            {
                if (f.getType() == String.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers()))
                {
                    f.setAccessible(true);
                    try
                    {
                        return (String) f.get(t);
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return null;
    }

    private void press(float x, float y, int action)
    {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. AVGame's converters turn the game-space point
        // into screen pixels, so x and y are centred on 0,0 with y up, as in tap.
        MotionEvent e = MotionEvent.obtain(now, now, action, AVGame.convertGameXToScreenX(x), AVGame.convertGameYToScreenY(y), 0);
        m_Graphics.getView().dispatchTouchEvent(e);
        // Returned to MotionEvent's pool once dispatch has returned.
        e.recycle();
    }

    /** Replaces the first language's text for a translation key, as a longer translation would read. */
    @SuppressWarnings("unchecked")
    public static void translate(String key, String text)
    {
        try
        {
            // s_Texts is a static map from key to per-language strings. Index 0 is overwritten in
            // place, so the change lasts for the rest of the JVM unless it is set back, and an
            // unknown key ends in a NullPointerException.
            Field f = AVTranslation.class.getDeclaredField("s_Texts");
            f.setAccessible(true);
            ((Map<String, String[]>) f.get(null)).get(key)[0] = text;
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static Object get(Object target, String name)
    {
        try
        {
            // Looks the name up through the class chain; an unknown name throws
            // IllegalArgumentException, and an access failure becomes IllegalStateException.
            return field(target.getClass(), name).get(target);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Object target, String name, Object value)
    {
        try
        {
            field(target.getClass(), name).set(target, value);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name)
    {
        // Walks from the runtime class upward, so a field in a subclass hides one of the same name
        // higher up; setAccessible lets private fields be read and written.
        for (Class<?> c = type; c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch (NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static void sleep(long millis)
    {
        try
        {
            // On interruption the sleep ends early and the interrupt flag is restored instead of
            // an exception being thrown.
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
