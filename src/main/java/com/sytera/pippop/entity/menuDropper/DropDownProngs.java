/*
 * Draws the prongs on a drop-down menu body and keeps them wiggling. The constructor builds one or
 * two sprites from the per-type tables, then schedules the first wiggle after a random delay. Each
 * wiggle swings the prongs out and back with chained rotations, and the last callback sets
 * m_CanWiggle, so the next update call starts another wiggle. setState only changes how long each
 * swing lasts, and update re-anchors the prongs to the body's scale and height every frame.
 */
package com.sytera.pippop.entity.menuDropper;

import com.sytera.core.AVScreen;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Layer;
import com.sytera.scene.Tintable;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.RotationTransition;

public class DropDownProngs extends Layer implements Tintable {

    public static enum ProngState {DEFAULT, SWAP_ME, SPECIAL, NEAR_SPECIAL, SELECTED, LOW_TIME}

    ;
    /**
     * Number of prongs for each type, indexed by the constructor's type. Each count matches the
     * row lengths in m_Position and m_RotatePosition, and a type outside 0 to 7 throws.
     */
    private int[] m_ProngCount = {2, 2, 2, 1, 2, 1, 2, 2};
    protected Point[][] m_Position = {{new Point(-120, 140), new Point(-70, 155)}, {new Point(-120, 100), new Point(35, 120)}, {new Point(-80, 160), new Point(10, 160)}, {new Point(-50, 160)}, {new Point(-120, 160), new Point(10, 160)}, {new Point(-95, 165)}, {new Point(-120, 160), new Point(0, 150)}, {new Point(-85, 150), new Point(15, 150)}};
    protected Point[][] m_RotatePosition = {{new Point(50, 10), new Point(40, 10)}, {new Point(58, 10), new Point(28, 10)}, {new Point(59, 10), new Point(10, 10)}, {new Point(54, 10)}, {new Point(93, 10), new Point(10, 10)}, {new Point(60, 10)}, {new Point(93, 10), new Point(10, 10)}, {new Point(55, 10), new Point(10, 10)}};
    /**
     * Seconds for each half of a wiggle, so a lower value is faster. At 0.4 a full swing out and
     * back takes 0.8 s.
     */
    private float m_ProngSpeed = 0.4f;
    private int m_Type;
    private AVSprite[] m_Prongs;
    private boolean m_CanWiggle;
    private ProngState m_CurrentState = ProngState.DEFAULT;

    public DropDownProngs(int type, String prongsColor) {
        m_Type = type;
        m_Prongs = new AVSprite[m_ProngCount[type]];

        for (int i = 0; i < m_Prongs.length; i++) {
            m_Prongs[i] = new AVSprite(Assets.pieces.getTextureRegion(prongsColor + "Prongs" + (i + 1)));
            addChild(m_Prongs[i]);
            m_Prongs[i].setPosition((float) m_Position[type][i].x, (float) m_Position[type][i].y);
            m_Prongs[i].setRotationCenter((float) m_RotatePosition[type][i].x, (float) m_RotatePosition[type][i].y);
        }

        CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {
            public void codeToRun() {
                wiggle();
            }
        });
        // The first wiggle starts 0 to 0.5 s later, so prongs built at the same moment are out of
        // step.
        cd.setDuration((float) (Math.random() * 0.5f));
        AVScreen.addTransition(cd);
    }

    public void setState(ProngState pState) {
        // DEFAULT cannot replace LOW_TIME, SELECTED or SPECIAL. Only another non-default state
        // moves the prongs out of those.
        if (pState == ProngState.DEFAULT && (m_CurrentState == ProngState.LOW_TIME || m_CurrentState == ProngState.SELECTED || m_CurrentState == ProngState.SPECIAL)) {
            return;
        }
        // A new speed applies only to rotations created afterwards, so swings already running keep
        // their duration.
        switch (pState) {
            case DEFAULT:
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
        m_CurrentState = pState;
    }

    public void wiggle() {
        // Cleared at once, so update cannot start an overlapping wiggle while these rotations run.
        m_CanWiggle = false;
        for (int i = 0; i < m_Prongs.length; i++) {
            final int pos = i;
            float targetRotation;
            // The first prong swings to +20 degrees and any second one to -20, so a pair moves in
            // opposite directions.
            if (i == 0) {
                targetRotation = 20;
            } else {
                targetRotation = -20;
            }
            RotationTransition rt = new RotationTransition(m_Prongs[i]);
            rt.setEnd(targetRotation);
            rt.setDuration(m_ProngSpeed);
            rt.setOnComplete(new DelayedCode() {
                public void codeToRun() {
                    // The return swing reads m_ProngSpeed when it begins, so a state change made
                    // mid-wiggle already affects it.
                    RotationTransition rt = new RotationTransition(m_Prongs[pos]);
                    rt.setEnd(0);
                    rt.setDuration(m_ProngSpeed);
                    AVScreen.addTransition(rt);
                    rt.setOnComplete(new DelayedCode() {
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
            // Only y follows the body. For example, type 3 with bodyScale 0.5 and bodyY 20 gives a
            // prong y of 160 * 0.5 + 20 = 100, while x stays -50.
            m_Prongs[i].setPosition((float) m_Position[m_Type][i].x, (float) m_Position[m_Type][i].y * bodyScale + bodyY);
        }
        // This keeps the loop going: every finished wiggle lets the next update start another.
        if (m_CanWiggle) {
            wiggle();
        }
    }

    @Override
    public void setTint(float pR, float pG, float pB, float pA) {
        for (int i = 0; i < m_Prongs.length; i++) {
            m_Prongs[i].setTint(pR, pG, pB, pA);
        }
    }

    @Override
    public void setTint(AVColor pColor) {
        setTint(pColor.r, pColor.g, pColor.b, pColor.a);
    }
}
