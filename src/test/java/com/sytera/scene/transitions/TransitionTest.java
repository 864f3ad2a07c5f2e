/*
 * Drives TintTransition, MoveTransition and CodeOnEndOfTransition, either directly through update
 * or through AVScreen's static transition list, which updateTransitions steps. Every end-code run
 * goes through the shared m_Count, which adds one to m_Runs, so each test checks how often end
 * code ran. A fresh anonymous AVScreen with a null argument is made before each test.
 */
package com.sytera.scene.transitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AVScreen;
import com.sytera.scene.AVColor;
import com.sytera.scene.Entity;
import com.sytera.scene.Tintable;

import org.junit.Before;
import org.junit.Test;

/**
 * Transitions reach their end value after their duration and run their end code exactly once,
 * also when end code changes the list of running transitions.
 */
public class TransitionTest
{
    private AVScreen m_Screen;
    private int m_Runs;

    private final DelayedCode m_Count = new DelayedCode()
    {
        @Override
        public void codeToRun()
        {
            m_Runs++;
        }
    };

    @Before
    public void setUp()
    {
        // An empty anonymous subclass; only updateTransitions is used from it.
        m_Screen = new AVScreen(null) { };
    }

    @Test
    public void tintLandsOnEndAndRunsCodeOnce()
    {
        final float[] tint = new float[4];
        TintTransition tt = new TintTransition(new Tintable()
        {
            public void setTint(float r, float g, float b, float a)
            {
                tint[0] = r; tint[1] = g; tint[2] = b; tint[3] = a;
            }
            // Only the four-float form records, so the checks assume TintTransition calls that
            // one.
            public void setTint(AVColor c) { }
        });
        tt.setStartTint(0.1f, 0.1f, 0.1f, 0);
        tt.setEndTint(0.7f, 0.3f, 0.9f, 1);
        tt.setDuration(0.5f);
        tt.setOnComplete(m_Count);
        AVScreen.addTransition(tt);

        for (int i = 0; i < 4; i++)
        {
            m_Screen.updateTransitions(0.1f);
        }
        // After 0.4 s of 0.5 s the progress is 0.8, so alpha, going from 0 to 1, reads 0.8, and
        // the end code has not run yet.
        assertEquals(0.8f, tint[3], 0.001f);
        assertEquals(0, m_Runs);
        for (int i = 0; i < 5; i++)
        {
            m_Screen.updateTransitions(0.1f);
        }
        // Five more steps pass the end at 0.9 s; the tint equals the end values exactly (delta 0),
        // and the code ran once, not once for each late step.
        assertEquals(0.7f, tint[0], 0f);
        assertEquals(0.3f, tint[1], 0f);
        assertEquals(1f, tint[3], 0f);
        assertEquals(1, m_Runs);
    }

    @Test
    public void bezierMoveEndsOnTarget()
    {
        Entity e = new Entity();
        MoveTransition mt = new MoveTransition(e);
        mt.setStart(0, 0);
        mt.setBezier(50, 100);
        mt.setEnd(100, 0);
        mt.setDuration(1);
        // Halfway along a quadratic curve: x = 0.25*0 + 0.5*50 + 0.25*100 = 50, y = 0.5*100 = 50.
        mt.update(0.5f);
        assertEquals(50f, e.getX(), 0.001f);
        assertEquals(50f, e.getY(), 0.001f);
        // Stepping past the duration (1.1 s in total) lands exactly on the end point.
        mt.update(0.6f);
        assertEquals(100f, e.getX(), 0f);
        assertEquals(0f, e.getY(), 0f);
    }

    @Test
    public void delayedCodeRunsOnceEvenWhenSteppedOnAndEndCodeEditsTheList()
    {
        CodeOnEndOfTransition cd = new CodeOnEndOfTransition(m_Count);
        cd.setDuration(1);
        for (int i = 0; i < 5; i++)
        {
            // Five half-second steps total 2.5 s against a 1 s duration; the end code runs only
            // once across them.
            cd.update(0.5f);
        }
        assertEquals(1, m_Runs);

        // The first transition's end code removes the second and starts a third.
        final CodeOnEndOfTransition second = new CodeOnEndOfTransition(m_Count);
        final CodeOnEndOfTransition third = new CodeOnEndOfTransition(m_Count);
        AVScreen.addTransition(new CodeOnEndOfTransition(new DelayedCode()
        {
            @Override
            public void codeToRun()
            {
                AVScreen.removeTransition(second);
                AVScreen.addTransition(third);
            }
        }));
        AVScreen.addTransition(second);
        m_Screen.updateTransitions(0.1f);
        assertEquals(1, m_Runs);
        m_Screen.updateTransitions(0.1f);
        m_Screen.updateTransitions(0.1f);
        // Exactly one more run, the third's; the removed second never adds one.
        assertEquals(2, m_Runs);
        assertTrue(third.isFinished());
    }
}
