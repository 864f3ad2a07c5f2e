/*
 * Draws a piece's eyes as a white, two pupils, a colour mask and a blink overlay, and moves the
 * pupils to follow a point chosen by the piece state. update sets the vertical offset for the type
 * and counts down to random blinks. For TOP_LINE or FALLING it also queues 0.1 s move transitions
 * that send each pupil toward the target, clamped to 7 units from its rest point. returnToCenter
 * sends both pupils back to rest, and only the mask takes tints. The type indexes every per-type
 * table, each of which holds eight entries.
 */
package com.sytera.pippop.entity.dropgame;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.math.AVMathFunctions;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Tintable;
import com.sytera.scene.transitions.MoveTransition;
import com.sytera.texture.AVTextureRegion;

public class DropGameEyes extends Entity implements Tintable {
    private AVSprite m_White;
    private AVSprite m_LeftPupil;
    private AVSprite m_RightPupil;
    private AVSprite m_Mask;

    /**
     * For each type only the y value is read, as the eyes' height within the piece.
     */
    private Point[] m_Offsets = new Point[]{
            new Point(0, 45),
            new Point(0, 50),
            new Point(0, 48),
            new Point(0, 50),
            new Point(0, 35),
            new Point(0, 38),
            new Point(0, 40),
            new Point(0, 40),
    };

    /**
     * Rest positions of each pupil per type; lookTo measures the 7 unit limit from these, and
     * returnToCenter moves the pupils back to them.
     */
    private Point[] m_LeftPupilPosition = new Point[]{
            new Point(-84, 16),
            new Point(-84, 12),
            new Point(-94, 8),
            new Point(-79, 12),
            new Point(-85, 10),
            new Point(-96, 6),
            new Point(-94, 8),
            new Point(-75, 14),
    };

    private Point[] m_RightPupilPosition = new Point[]{
            new Point(62, 16),
            new Point(62, 16),
            new Point(66, 8),
            new Point(54, 8),
            new Point(65, 8),
            new Point(73, 9),
            new Point(67, 9),
            new Point(55, 15),
    };

    /**
     * Largest distance a pupil may sit from its rest point while tracking.
     */
    private double m_LeftPupilMaxOffset = 7;
    private double m_RightPupilMaxOffset = 7;
    private boolean m_LookingAtCenter;
    private int m_ToLookCenter;

    private AVSprite m_Blink;
    private float m_ToNextBlink;
    private float m_BlinkTime;
    private int m_Type;
    /**
     * Upper bound in seconds of the random delay before the next automatic blink.
     */
    private int m_BlinkInterval = 50;
    private DropGameMouth m_Mouth;

    public DropGameEyes(int type, String color, DropGameMouth mouth)
    {
        m_Mouth = mouth;
        m_Type = type;
        AVTextureRegion white = Assets.pieces.getTextureRegion(color + "EyeWhite").copy();
        // One pixel comes off the left and right and two off the top and bottom; e.g. a 120 by 80
        // region becomes 118 by 76, offset by 1 in x and 2 in y.
        white.setRegionX(white.getRegionX() + 1);
        white.setRegionWidth(white.getRegionWidth() - 2);
        white.setRegionY(white.getRegionY() + 2);
        white.setRegionHeight(white.getRegionHeight() - 4);
        m_White = new AVSprite(white);

        addChild(m_White);
        m_LeftPupil = new AVSprite(Assets.pieces.getTextureRegion(color + "EyePupil"));
        m_RightPupil = new AVSprite(Assets.pieces.getTextureRegion(color + "EyePupil"));
        addChild(m_LeftPupil);
        addChild(m_RightPupil);

        // The pupils start at the rest points for this type, and lookTo later moves them around
        // these.
        m_LeftPupil.setPosition((float) m_LeftPupilPosition[type].x, (float) m_LeftPupilPosition[type].y);
        m_RightPupil.setPosition((float) m_RightPupilPosition[type].x, (float) m_RightPupilPosition[type].y);

        AVTextureRegion mask = Assets.pieces.getTextureRegion(color + "EyeMask").copy();
        mask.setRegionX(mask.getRegionX() + 1);
        mask.setRegionWidth(mask.getRegionWidth() - 2);
        mask.setRegionY(mask.getRegionY() + 2);
        mask.setRegionHeight(mask.getRegionHeight() - 4);
        m_Mask = new AVSprite(mask);
        addChild(m_Mask);

        AVTextureRegion blink = Assets.pieces.getTextureRegion(color + "EyeBlink").copy();
        // Only the height of the blink overlay is trimmed, by 2 at each edge.
        blink.setRegionY(blink.getRegionY() + 2);
        blink.setRegionHeight(blink.getRegionHeight() - 4);

        m_Blink = new AVSprite(blink);
        addChild(m_Blink);

        m_Blink.visible = false;

        // Centring the white, mask and blink on x 0 lines them up, while the pupils take their
        // positions straight from the tables.
        m_White.setPosition(-m_White.getWidth() / 2, 0);
        m_Mask.setPosition(-m_Mask.getWidth() / 2, 0);
        m_Blink.setPosition(-m_Blink.getWidth() / 2, 0);

        setBlinkTime();
    }

    public void blink()
    {
        m_Blink.visible = true;
        // Resetting the timer restarts the 0.3 s display even if a blink is already showing.
        m_BlinkTime = 0;
    }

    public void update(float deltaTime, DropGameAnimator.PieceState state, float xPos)
    {
        // Re-applied every frame from the type table, so any other y set on the eyes is
        // overwritten.
        y = (float) m_Offsets[m_Type].y;
        if(m_Blink.visible)
        {
            m_BlinkTime += deltaTime;
            if(m_BlinkTime > 0.3f)
            {
                m_Blink.visible = false;
            }
        }
        // Blinks on its own after each random delay, in every state.
        m_ToNextBlink -= deltaTime;
        if(m_ToNextBlink < 0)
        {
            blink();
            setBlinkTime();
        }
        if(state == DropGameAnimator.PieceState.TOP_LINE)
        {
            // The target is (-xPos, 0) passed through getLocal; the FALLING branch uses y -H/2
            // instead. Every update in these two states queues two new 0.1 s move transitions.
            Point localTouch = getLocal(new Point(-xPos, 0));

            lookTo(localTouch);
            m_LookingAtCenter = false;
            m_ToLookCenter = 2;
        }
        else if (state == DropGameAnimator.PieceState.FALLING) {
            Point localTouch = getLocal(new Point(-xPos, -AVGame.getScreenHeight() / 2.0f));

            lookTo(localTouch);
            m_LookingAtCenter = false;
            m_ToLookCenter = 2;
        }
        else if (state == DropGameAnimator.PieceState.LANDED)
        {
        }
    }

    public void collide()
    {
        // A collision forces a blink without resetting the random countdown.
        blink();
    }

    private void setBlinkTime()
    {
        // Gives a delay from 0 up to m_BlinkInterval seconds, e.g. 0 to 50 with the default.
        m_ToNextBlink = (float) (Math.random()*m_BlinkInterval);
    }

    @Override
    public void setTint(float r, float g, float b, float a)
    {
        // Only the mask takes the colour, so the white, pupils and blink overlay keep their
        // texture colours.
        m_Mask.setTint(r, g, b, a);
    }

    @Override
    public void setTint(AVColor c)
    {
        setTint(c.r, c.g, c.b, c.a);
    }

    // Moves each pupil towards the target, clamped to its maximum offset from the eye centre
    private void lookTo(Point localTouch)
    {
        Point leftTarget;

        // Inside the radius the pupil goes straight to the target. Otherwise it sits on a circle
        // of radius 7 around its rest point, in the target's direction. For example, with rest
        // (-84, 16), the pupil stays within -91 to -77 on x.
        if(AVMathFunctions.distanceBetweenPoints(localTouch, m_LeftPupilPosition[m_Type]) < m_LeftPupilMaxOffset)
        {
            leftTarget = new Point(localTouch.x, localTouch.y);
        }
        else
        {
            // The offset (7, 0) is rotated by the angle between target and rest point and then
            // added to the rest point, so the result lies 7 units from rest.
            double eyeAngle = AVMathFunctions.angleBetweenTwoPoints(localTouch, m_LeftPupilPosition[m_Type]);
            Point offset = new Point(m_LeftPupilMaxOffset, 0);
            offset = AVMathFunctions.rotatePoint(offset, new Point(0, 0), eyeAngle);
            leftTarget = new Point(m_LeftPupilPosition[m_Type].x + offset.x, m_LeftPupilPosition[m_Type].y + offset.y);
        }

        Point rightTarget;

        if(AVMathFunctions.distanceBetweenPoints(localTouch, m_RightPupilPosition[m_Type]) < m_RightPupilMaxOffset)
        {
            rightTarget = new Point(localTouch.x, localTouch.y);
        }
        else
        {
            double eyeAngle = AVMathFunctions.angleBetweenTwoPoints(localTouch, m_RightPupilPosition[m_Type]);
            Point offset = new Point(m_RightPupilMaxOffset, 0);
            offset = AVMathFunctions.rotatePoint(offset, new Point(0, 0), eyeAngle);
            rightTarget = new Point(m_RightPupilPosition[m_Type].x + offset.x, m_RightPupilPosition[m_Type].y + offset.y);
        }

        // Each pupil gets its own 0.1 s move transition toward its target.
        MoveTransition mt = new MoveTransition(m_LeftPupil);
        mt.setEnd((float)leftTarget.x, (float)leftTarget.y);
        mt.setDuration(0.1f);
        AVScreen.addTransition(mt);

        MoveTransition mt1 = new MoveTransition(m_RightPupil);
        mt1.setEnd((float)rightTarget.x, (float)rightTarget.y);
        mt1.setDuration(0.1f);
        AVScreen.addTransition(mt1);
    }

    public void increaseBlinkTime()
    {
        // Sets the bound to 6 s and draws a new delay at once, so blinks come far more often than
        // with the default 50.
        m_BlinkInterval = 6;
        setBlinkTime();
    }

    public void returnToCenter()
    {
        // The targets are the rest points, so the pupils end at the same spots they had when
        // built.
        MoveTransition mt = new MoveTransition(m_LeftPupil);
        mt.setEnd((float)m_LeftPupilPosition[m_Type].x, (float)m_LeftPupilPosition[m_Type].y);
        mt.setDuration(0.1f);
        AVScreen.addTransition(mt);

        MoveTransition mt1 = new MoveTransition(m_RightPupil);
        mt1.setEnd((float)m_RightPupilPosition[m_Type].x, (float)m_RightPupilPosition[m_Type].y);
        mt1.setDuration(0.1f);
        AVScreen.addTransition(mt1);
    }
}
