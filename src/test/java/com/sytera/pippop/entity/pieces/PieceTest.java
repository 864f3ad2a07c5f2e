/*
 * Checks two piece behaviours without a running grid. A special LINE piece updated at rest must
 * keep the prong speed of 0.2. PieceAnimator must change its tint when its type changes in the
 * middle of an animation. The test updates the animators by hand and advances harness frames
 * alongside, so it controls the timing itself.
 */
package com.sytera.pippop.entity.pieces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.sytera.core.AppHarness;
import com.sytera.pippop.engine.GridPos;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A piece's animation follows its current type, and its prongs keep a held state's speed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PieceTest
{
    private final AppHarness m_App = new AppHarness();

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void typeChangeAndHeldProngs()
    {
        m_App.start();
        // A special piece resting on the grid keeps its faster wiggle.
        Piece piece = new Piece(3, 3, 0, true);
        piece.setSpecialType(Piece.SpecialType.LINE, new Entity());
        // One update at the piece's own grid cell, 3,3.
        piece.update(AppHarness.FRAME, null, null, new GridPos(3, 3), null);
        Object prongs = AppHarness.get(AppHarness.get(piece, "m_Sprite"), "m_Prongs");
        // Compared exactly (delta 0) with the speed read by reflection from the sprite's prongs.
        assertEquals(0.2f, (Float) AppHarness.get(prongs, "m_ProngSpeed"), 0f);

        // The multi piece made plain stops cycling; a plain piece made multi starts.
        PieceAnimator multi = new PieceAnimator(7);
        PieceAnimator plain = new PieceAnimator(0);
        // Both animators are advanced before the swap, so the type change happens in the middle of
        // the animation.
        step(multi, plain, 0.3f);
        multi.setType(0);
        plain.setType(7);
        step(multi, plain, 0.2f);
        // Tint taken 0.2 s after the swap; if the former multi piece still cycled, the tint would
        // differ 0.3 s later.
        String tint = tint(multi);
        step(multi, plain, 0.3f);
        assertEquals(tint, tint(multi));
        // The former plain piece now shows a tint other than white.
        assertNotEquals("1.0 1.0 1.0", tint(plain));
    }

    private static String tint(PieceAnimator a)
    {
        AVSprite body = (AVSprite) AppHarness.get(a, "m_Body");
        // Joins the three colour channels into one string, so a single equality check covers all
        // of them.
        return body.r + " " + body.g + " " + body.b;
    }

    private void step(PieceAnimator a, PieceAnimator b, float seconds)
    {
        // Steps of FRAME until the total reaches the duration; float rounding can add one extra
        // step.
        for (float t = 0; t < seconds; t += AppHarness.FRAME)
        {
            a.update(AppHarness.FRAME, null, new GridPos(0, 0), null, null);
            b.update(AppHarness.FRAME, null, new GridPos(0, 0), null, null);
            m_App.frame();
        }
    }
}
