/*
 * Implements a clipped, touch-dragged vertical list. Rows live in an inner contents entity that
 * moveTo slides up by m_Scroll, clamped to 0..scrollHeight. Touch callbacks drive the drag and
 * forward events to the rows hit at press time. update turns the drag's measured speed into a
 * decaying glide once the finger lifts. draw and contains both derive the list's global rectangle
 * from m_Area through getGlobal, so they follow the scroll's own position. Callers must deliver
 * onPress before moves and onTouchUp last, since onTouchUp ends the drag and clears the pressed
 * rows.
 */
package com.sytera.scene.scroll;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.sytera.core.Updateable;
import com.sytera.math.Point;
import com.sytera.math.Rectangle;
import com.sytera.scene.Entity;
import com.sytera.scene.Layer;
import com.sytera.scene.Touchable;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list dragged by touch. Rows are added below the origin (negative y); the list shows
 * and takes touches only inside its rectangle (local to the scroll, hanging below the origin)
 * and slides up by at most scrollHeight. A flick keeps it gliding for a moment.
 * <p>
 * Register it as a touchable and an updateable; it passes the touch on to the touchable rows under
 * the press point. Rows tell taps from drags themselves (they compare the release y with the press
 * y), so each pressed row hears the release wherever it happens, and onClick only after a tap.
 */
public class AVVerticalScroll extends Entity implements Touchable, Updateable
{
    /**
     * A release within this many units (vertically) of the press is a tap, as the rows count it.
     */
    private static final float TAP_DISTANCE = 10;
    /**
     * Fraction of the glide speed lost per second, and the speed (units per second) below which the
     * glide stops.
     */
    private static final float FRICTION = 4f;
    private static final float MIN_SPEED = 20f;

    /**
     * Never negative; a negative scrollHeight leaves 0, and the list cannot move.
     */
    private final float m_MaxScroll;
    /**
     * Kept in the scroll's local space and converted to global each time it is used, so moving the
     * scroll moves its clip and touch area with it.
     */
    private final Rectangle m_Area;
    /**
     * Holds the rows; moving it up by the scroll amount scrolls them all (and their touch areas).
     */
    private final Entity m_Contents = new Entity();
    /**
     * Every touchable row in the order it was added; these are the rows checked on each press.
     */
    private final List<Touchable> m_Touchables = new ArrayList<Touchable>();
    /**
     * Rows under the press point; they receive moves, the release, the click and the touch-up
     * until onTouchUp clears the list.
     */
    private final List<Touchable> m_PressedRows = new ArrayList<Touchable>();

    /**
     * Current clamped offset, in units the contents are raised above the origin.
     */
    private float m_Scroll;
    /**
     * Scroll value at the previous update, used to measure the drag speed.
     */
    private float m_LastScroll;
    /**
     * Glide speed in units per second; positive moves the rows up.
     */
    private float m_Speed;
    private boolean m_Dragging;
    /**
     * The press y and the scroll at the press anchor the drag, so the rows follow the finger one
     * to one from where it went down.
     */
    private float m_PressY;
    private float m_PressScroll;

    public AVVerticalScroll(int scrollHeight, Rectangle collision)
    {
        // A negative height is raised to 0 here, so moveTo always has a valid range.
        m_MaxScroll = Math.max(0, scrollHeight);
        m_Area = collision;
        // Calls the parent's addChild directly, because this class's override would try to put the
        // contents inside itself.
        super.addChild(m_Contents);
    }

    /**
     * Rows go into the scrolled contents; touchable rows also get the touches passed on.
     */
    @Override
    public void addChild(Layer child)
    {
        m_Contents.addChild(child);
        if (child instanceof Touchable)
        {
            m_Touchables.add((Touchable) child);
        }
    }

    /**
     * How far the rows are slid up, 0 (first row at the top) to scrollHeight.
     */
    public float getScroll()
    {
        return m_Scroll;
    }

    public void setScroll(float scroll)
    {
        // Stops any glide, so update does not carry the list past the new position.
        m_Speed = 0;
        moveTo(scroll);
        // Resets the previous scroll so the jump is not read as a drag speed on the next update.
        m_LastScroll = m_Scroll;
    }

    /**
     * Drawn through a scissor box around the rectangle, so rows slid past it are cut off. The batch
     * is flushed on both sides so only the rows are clipped.
     */
    @Override
    public void draw(SpriteBatch batch)
    {
        if (!visible)
        {
            return;
        }
        final Point low = lowCorner();
        final Point high = highCorner();
        // Game space to pixels with the batch's projection, as the rows themselves are drawn.
        final Vector3 a = new Vector3((float) low.x, (float) low.y, 0).prj(batch.getProjectionMatrix());
        final Vector3 b = new Vector3((float) high.x, (float) high.y, 0).prj(batch.getProjectionMatrix());
        final float width = Gdx.graphics.getWidth();
        final float height = Gdx.graphics.getHeight();
        final float left = (Math.min(a.x, b.x) + 1) / 2 * width;
        final float bottom = (Math.min(a.y, b.y) + 1) / 2 * height;
        final com.badlogic.gdx.math.Rectangle clip = new com.badlogic.gdx.math.Rectangle(left, bottom,
                Math.abs(b.x - a.x) / 2 * width, Math.abs(b.y - a.y) / 2 * height);

        // Flushes before the scissor goes on, so sprites batched earlier are not clipped by it.
        batch.flush();
        // pushScissors returns false for an empty clip area, and then nothing of the list is
        // drawn.
        if (ScissorStack.pushScissors(clip))
        {
            super.draw(batch);
            batch.flush();
            ScissorStack.popScissors();
        }
    }

    /**
     * True inside the rectangle, in global game coordinates.
     */
    @Override
    public boolean contains(float x, float y)
    {
        final Point low = lowCorner();
        final Point high = highCorner();
        // Min and max accept the corners in either order after conversion to global space.
        return x >= Math.min(low.x, high.x) && x <= Math.max(low.x, high.x)
                && y >= Math.min(low.y, high.y) && y <= Math.max(low.y, high.y);
    }

    /**
     * Dragging follows the finger one to one, held between the two ends.
     */
    public void sendTouchInfo(float x, float y)
    {
        if (m_Dragging)
        {
            // For example, a press at y 100 with scroll 0 followed by a move to y 150 gives
            // moveTo(50), which raises the rows 50 units.
            moveTo(m_PressScroll + (y - m_PressY));
        }
        // Pressed rows hear every move, even when the finger has left them or the list.
        for (Touchable t : rows(m_PressedRows))
        {
            t.sendTouchInfo(x, y);
        }
    }

    public void onPress(float x, float y)
    {
        // A new press zeroes the speed, so touching a gliding list stops it at once.
        m_Dragging = true;
        m_Speed = 0;
        m_PressY = y;
        m_PressScroll = m_Scroll;
        m_LastScroll = m_Scroll;
        // Drops rows left over from a press that never got its touch-up.
        m_PressedRows.clear();
        for (Touchable t : rows(m_Touchables))
        {
            // Rows are checked in global coordinates, which already include the contents' scroll
            // offset.
            if (t.contains(x, y))
            {
                m_PressedRows.add(t);
                t.onPress(x, y);
            }
        }
    }

    public void onRelease(float x, float y)
    {
        for (Touchable t : rows(m_PressedRows))
        {
            t.onRelease(x, y);
        }
    }

    public void onClick(float x, float y)
    {
        // A vertical move of 10 units or more counts as a drag, e.g. press at 100 and release at
        // 112, and no row hears a click; a release at 108 is a tap.
        if (Math.abs(y - m_PressY) >= TAP_DISTANCE)
        {
            return;
        }
        for (Touchable t : rows(m_PressedRows))
        {
            // A row is clicked only when the release point is still inside it.
            if (t.contains(x, y))
            {
                t.onClick(x, y);
            }
        }
    }

    /**
     * Ends the drag; the speed measured over the last frames carries on as a glide.
     */
    public void onTouchUp(float x, float y)
    {
        // With m_Dragging false, the next update starts gliding at the measured m_Speed.
        m_Dragging = false;
        for (Touchable t : rows(m_PressedRows))
        {
            t.onTouchUp(x, y);
        }
        // Cleared only here, after every pressed row has heard the touch-up.
        m_PressedRows.clear();
    }

    public void update(float deltaTime)
    {
        // A zero or negative step would divide by zero or reverse the glide.
        if (deltaTime <= 0)
        {
            return;
        }
        if (m_Dragging)
        {
            // Half the last frame's speed plus half the older speed, so one jittery frame does not
            // decide the flick.
            m_Speed = (m_Speed + (m_Scroll - m_LastScroll) / deltaTime) / 2;
            m_LastScroll = m_Scroll;
            return;
        }
        // Speed 0 means idle, so the scroll is not touched between drags.
        if (m_Speed == 0)
        {
            return;
        }
        moveTo(m_Scroll + m_Speed * deltaTime);
        // At 60 frames per second the factor is 1 - 4 * 0.016 = 0.936 per frame; Math.max keeps it
        // at 0 rather than negative when a frame is longer than 0.25 s.
        m_Speed *= Math.max(0, 1 - FRICTION * deltaTime);
        // The glide ends below MIN_SPEED or on reaching either end, so the list does not keep
        // pushing against the clamp.
        if (Math.abs(m_Speed) < MIN_SPEED || m_Scroll == 0 || m_Scroll == m_MaxScroll)
        {
            m_Speed = 0;
        }
        m_LastScroll = m_Scroll;
    }

    private void moveTo(float scroll)
    {
        // Clamps to 0..m_MaxScroll; every scroll change goes through here.
        m_Scroll = Math.max(0, Math.min(m_MaxScroll, scroll));
        // Raising the contents by the scroll brings rows that hang below the origin up into the
        // rectangle.
        m_Contents.setPosition(0, m_Scroll);
    }

    private Point lowCorner()
    {
        return getGlobal(new Point(m_Area.x, m_Area.y));
    }

    private Point highCorner()
    {
        return getGlobal(new Point(m_Area.x + m_Area.width, m_Area.y + m_Area.height));
    }

    /**
     * A copy to walk, since a row's callback may rebuild the list it sits in.
     */
    private static List<Touchable> rows(List<Touchable> list)
    {
        return new ArrayList<Touchable>(list);
    }
}
