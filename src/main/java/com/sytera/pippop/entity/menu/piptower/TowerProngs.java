/*
 * Animates one to two prongs on a tower pip, with a count, positions and rotation centres chosen
 * per type from parallel tables. The constructor schedules a first wiggle after a random delay of
 * up to 0.5. A wiggle rotates the first prong to +20 and any second prong to -20, then back to 0,
 * then sets m_CanWiggle so that the next update starts another wiggle. setState changes the
 * duration used for each of those rotations, and tints are forwarded to every prong.
 */
package com.sytera.pippop.entity.menu.piptower;

import com.sytera.core.AVScreen;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Tintable;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.RotationTransition;

public class TowerProngs extends Entity implements Tintable {
    /**
     * Each count must match the row length for that type in m_Position and m_RotatePosition.
     */
    private int[] m_ProngCount = {2, 2, 2, 1, 2, 1, 2, 2};
    protected Point[][] m_Position = {
            {new Point(-120, 140), new Point(-70, 155)},
            {new Point(-120, 100), new Point(35, 120)},
            {new Point(-80, 160), new Point(10, 160)},
            {new Point(-50, 160)},
            {new Point(-120, 160), new Point(10, 160)},
             {new Point(-95, 165)},
            {new Point(-120, 160), new Point(0, 150)},
            {new Point(-85, 150), new Point(15, 150)},};

    protected Point[][] m_RotatePosition = {
            {new Point(50, 10), new Point(40, 10)},
            {new Point(58, 10), new Point(28, 10)},
            {new Point(59, 10), new Point(10, 10)},
            {new Point(54, 10)},
            {new Point(93, 10), new Point(10, 10)},
            {new Point(60, 10)},
            {new Point(93, 10), new Point(10, 10)},
            {new Point(55, 10), new Point(10, 10)},};

    private float m_ProngSpeed = 0.4f;
    private ProngState m_CurrentState = ProngState.DEFAULT;
    private AVSprite[] m_Prongs;
    private int m_Type;
    private boolean m_CanWiggle;


    public TowerProngs(int type, String color) {
        m_Type = type;
        m_Prongs = new AVSprite[m_ProngCount[type]];

        for (int i = 0; i < m_Prongs.length; i++) {
            // Textures are named by colour plus "Prongs1", "Prongs2" in prong order.
            m_Prongs[i] = new AVSprite(Assets.pieces.getTextureRegion(color + "Prongs" + (i + 1)));
            addChild(m_Prongs[i]);
            m_Prongs[i].setPosition((float) m_Position[type][i].x, (float) m_Position[type][i].y);
            m_Prongs[i].setRotationCenter((float) m_RotatePosition[type][i].x, (float) m_RotatePosition[type][i].y);

        }

        CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {
            @Override
            public void codeToRun() {
                wiggle();
            }
        });

        // Math.random() * 0.5 gives a first-wiggle delay in [0, 0.5).
        cd.setDuration((float) (Math.random()*0.5));

        AVScreen.addTransition(cd);
        setScale(0.5f, 0.5f);
    }

    public enum ProngState {
        DEFAULT, SWAP_ME, SPECIAL, NEAR_SPECIAL, SELECTED, LOW_TIME
    }

    public void setState(ProngState state) {
        // A DEFAULT request is ignored while in LOW_TIME, SELECTED or SPECIAL, so those states
        // persist until another non-default state arrives; NEAR_SPECIAL and SWAP_ME do give way to
        // DEFAULT.
        if (state == ProngState.DEFAULT && (m_CurrentState == ProngState.LOW_TIME || m_CurrentState == ProngState.SELECTED || m_CurrentState == ProngState.SPECIAL)) {
            return;
        }
        switch (state) {

            case DEFAULT:
                // The value is a transition duration, so smaller values mean faster wiggles.
                m_ProngSpeed = 0.4f;
                break;

            case LOW_TIME:
                m_ProngSpeed = 0.15f;
                break;

            case NEAR_SPECIAL:
                m_ProngSpeed = 0.22f;
                break;

            case SELECTED:
                m_ProngSpeed = 0.3f;
                break;

            case SPECIAL:
                m_ProngSpeed = 0.2f;
                break;

            case SWAP_ME:
                m_ProngSpeed = 0.2f;
                break;

            default:
                m_ProngSpeed = 0.4f;
                break;
        }
        m_CurrentState = state;
    }

    public void wiggle() {

        // Cleared so that update starts no new wiggle until a return-to-zero rotation completes.
        m_CanWiggle = false;
        for (int i = 0; i < m_Prongs.length; i++) {
            final int pos = i;
            float targetRotation;
            if (i == 0) {
                targetRotation = 20;
            } else {
                targetRotation = -20;
            }

            RotationTransition rt = new RotationTransition(m_Prongs[i]);
            rt.setEnd(targetRotation);
            rt.setDuration(m_ProngSpeed);

            rt.setOnComplete(new DelayedCode() {
                @Override
                public void codeToRun() {
                    // Uses the captured index pos and reads m_ProngSpeed at this moment, so a
                    // state change made mid-wiggle affects the return swing.
                    RotationTransition rt = new RotationTransition(m_Prongs[pos]);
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

    public void update(float bodyScale, float bodyY) {
        for (int i = 0; i < m_Prongs.length; i++) {
            // The y offset is scaled by bodyScale * 2; for example, a y of 140 with bodyScale 0.5
            // gives 140 + bodyY.
            m_Prongs[i].setPosition((float) m_Position[m_Type][i].x, ((float) m_Position[m_Type][i].y * bodyScale) * 2 + bodyY);
        }
        // This is the loop that repeats the animation: each completed wiggle leaves m_CanWiggle
        // true, and the next update launches the next one.
        if (m_CanWiggle) {
            wiggle();
        }
    }

    @Override
    public void setTint(float r, float g, float b, float a) {
        for (int i = 0; i < m_Prongs.length; i++) {
            m_Prongs[i].setTint(r, g, b, a);
        }
    }

    @Override
    public void setTint(AVColor c) {
        // Forwards the colour's components so that both overloads tint every prong the same way.
        setTint(c.r, c.g, c.b, c.a);
    }

}
