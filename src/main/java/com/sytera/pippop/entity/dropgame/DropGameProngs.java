/*
 * Draws one or two prong sprites for a piece and keeps them wiggling: each prong rotates to plus
 * or minus 20 degrees and back to 0 through chained rotation transitions. Count, placement and
 * rotation centres come from tables indexed by the constructor's type, which must be 0 to 7.
 * update reapplies positions each frame and starts a new cycle once a finished one has set
 * m_CanWiggle, unless setState(FALLING) has stopped it. collide shortens each leg to 0.1 seconds
 * until a FALLING or LANDED state restores 0.4.
 */
package com.sytera.pippop.entity.dropgame;

import com.sytera.core.AVScreen;
import com.sytera.core.Updateable;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Tintable;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.RotationTransition;

public class DropGameProngs extends Entity implements Tintable, Updateable {

    private boolean m_CanWiggle;
    private AVSprite[] m_Prongs;

    /**
     * Prongs per type; types 3 and 5 have one prong, matching the single-point rows in both
     * tables.
     */
    private int m_ProngCount[] = {2, 2, 2, 1, 2, 1, 2, 2};

    private Point[][] m_Position = {

            {new Point(-120, 140), new Point(-70, 155)}, // 0

            {new Point(-120, 100), new Point(35, 120)}, // 1

            {new Point(-80, 160), new Point(10, 160)}, // 2

            {new Point(-50, 160),}, // 3

            {new Point(-120, 160), new Point(10, 160)}, // 4

            {new Point(-95, 165)}, // 5

            {new Point(-120, 160), new Point(0, 150)}, // 6

            {new Point(-85, 150), new Point(15, 150),}, // 7

    };

    /**
     * Pivot of each prong within its own sprite, passed to setRotationCenter, so the wiggle swings
     * around this point.
     */
    private Point[][] m_RotatePosition = {

            {new Point(50, 10), new Point(40, 10)}, // 0

            {new Point(58, 10), new Point(28, 10),}, // 1

            {new Point(59, 10), new Point(10, 10)}, // 2

            {new Point(54, 10)}, // 3

            {new Point(93, 10), new Point(10, 10)}, // 4

            {new Point(60, 10)}, // 5

            {new Point(93, 10), new Point(10, 10)}, // 6

            {new Point(55, 10), new Point(10, 10)}, // 7

            };

    /**
     * Seconds per leg; one cycle out and back takes twice this, 0.8 s normally and 0.2 s after
     * collide.
     */
    private float m_ProngSpeed = 0.4f;

    public enum ProngState {

        TOP, FALLING, COLLIDE, LANDED;
    }

    private ProngState m_CurrentState = ProngState.TOP;

    private int m_Type;

    /**
     * Set while falling so update starts no new cycles; a cycle already running still finishes.
     */
    private boolean m_StopWaggle = false;

    public DropGameProngs(int type, String color) {

        m_Type = type;

        m_Prongs = new AVSprite[m_ProngCount[type]];

        for (int i = 0; i < m_Prongs.length; i++) {

            // Texture keys count from 1, so prong i uses colour + "Prongs" + (i + 1).
            m_Prongs[i] = new AVSprite(Assets.pieces.getTextureRegion(color + "Prongs" + (i + 1)));
            addChild(m_Prongs[i]);

            m_Prongs[i].setPosition((float) m_Position[type][i].x, (float) m_Position[type][i].y);
            m_Prongs[i].setRotationCenter((float) m_RotatePosition[type][i].x, (float) m_RotatePosition[type][i].y);

        }

        // Starts the first cycle; later ones are started from update.
        wiggle();
    }

    public void setState(ProngState state) {

        // TOP and COLLIDE only record the state; FALLING and LANDED also restore the 0.4 s speed.
        if (state == ProngState.FALLING) {

            m_StopWaggle = true;
            m_ProngSpeed = 0.4f;
        } else if (state == ProngState.LANDED) {
            m_StopWaggle = false;
            m_ProngSpeed = 0.4f;
        }

        m_CurrentState = state;
    }

    public void collide() {

        m_ProngSpeed = 0.1f;

        wiggle();
    }

    public void wiggle() {

        // Cleared so update does not launch overlapping cycles; each prong's return leg sets it
        // again, so with two prongs the first to finish re-enables wiggling.
        m_CanWiggle = false;

        for (int i = 0; i < m_Prongs.length; i++) {

            final int pos = i;

            float targetRotation;

            // The first prong turns to +20 degrees and the second to -20, so a pair turns opposite
            // ways.
            if (i == 0)
                targetRotation = 20;
            else
                targetRotation = -20;

            final RotationTransition rt = new RotationTransition(m_Prongs[i]);
            rt.setEnd(targetRotation);
            rt.setDuration(m_ProngSpeed);
            rt.setOnComplete(new DelayedCode() {

                @Override
                public void codeToRun() {

                    // The return leg reads m_ProngSpeed when the first leg ends, so a collide in
                    // between changes its duration.
                    final RotationTransition rt = new RotationTransition(m_Prongs[pos]);
                    rt.setEnd(0);
                    rt.setDuration(m_ProngSpeed);

                    AVScreen.addTransition(rt);

                    rt.setOnComplete(new DelayedCode() {

                        @Override
                        public void codeToRun() {

                            m_CanWiggle = true;
                        }
                    });

                }
            });

            AVScreen.addTransition(rt);

        }
    }

    @Override
    public void update(float delta) {

        for (int i = 0; i < m_Prongs.length; i++) {

            // Positions are rewritten from the table every frame, overriding any other change to
            // the prongs' placement.
            m_Prongs[i].setPosition((float) m_Position[m_Type][i].x, (float) m_Position[m_Type][i].y);

        }

        if (m_CanWiggle) {
            if (!m_StopWaggle)
                wiggle();
        }
    }

    @Override
    public void setTint(float r, float g, float b, float a) {
        {

            for (int i = 0; i < m_Prongs.length; i++) {

                m_Prongs[i].setTint(r, g, b, a);

            }
        }

    }

    @Override
    public void setTint(AVColor c) {
        // Splits the colour into its four channels and reuses the float overload, which tints each
        // prong.
        setTint(c.r, c.g, c.b, c.a);
    }
}
