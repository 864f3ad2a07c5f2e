/*
 * Shows a score as glowing text centred on the entity's origin. Once startFade is called, the text
 * floats upward while fading out, and the entity then detaches itself from its parent. The text
 * child carries all tinting, so both Tintable overloads and the fade transition act on it.
 */
package com.sytera.pippop.entity;

import com.sytera.core.AVScreen;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVColor;
import com.sytera.scene.Entity;
import com.sytera.scene.Tintable;
import com.sytera.scene.text.AVGlowTextObject;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.MoveTransition;
import com.sytera.scene.transitions.TintTransition;

public class ScoreDisplay extends Entity implements Tintable {
    private AVGlowTextObject m_TopText;
    private AVColor m_Color;

    public ScoreDisplay(int score, AVColor color) {
        m_Color = color;
        m_TopText = new AVGlowTextObject(Assets.scoreFont,
                Assets.scoreGlowFont, "" + score);
        // Shifting left by half the width centres the text horizontally on x 0.
        m_TopText.setPosition(-m_TopText.getWidth() / 2, 0);
        m_TopText.setTint(color);

        addChild(m_TopText);
    }

    public void startFade() {
        MoveTransition mt = new MoveTransition(this);
        mt.setEnd(getX(), getY() + 100);
        mt.setDuration(1);
        mt.setOnComplete(new DelayedCode() {
            @Override
            public void codeToRun() {
                // Runs when the move ends and uses the parent field, so startFade should only be
                // called while the entity is attached.
                ScoreDisplay.this.parent.removeChild(ScoreDisplay.this);
            }
        });
        AVScreen.addTransition(mt);

        // Fade out once the first half of the upward move has passed
        CodeOnEndOfTransition cd = new CodeOnEndOfTransition(
                new DelayedCode() {
                    @Override
                    public void codeToRun() {
                        TintTransition tt = new TintTransition(ScoreDisplay.this);
                        // Keeps the colour given at construction and animates only alpha, from 1
                        // down to 0.
                        tt.setEndTint(m_Color.r, m_Color.g, m_Color.b, 0);
                        tt.setStartTint(m_Color.r, m_Color.g, m_Color.b, 1);
                        tt.setDuration(0.5f);
                        AVScreen.addTransition(tt);
                    }
                }
        );
        // The wait lasts 0.5 s and the tint another 0.5 s, so alpha reaches 0 at 1 s, the moment
        // the 1 s move completes and removes the entity.
        cd.setDuration(0.5f);
        AVScreen.addTransition(cd);

    }

    @Override
    public void setTint(float r, float g, float b, float a) {
        m_TopText.setTint(r, g, b, a);
    }

    @Override
    public void setTint(AVColor c) {
        m_TopText.setTint(c.r, c.g, c.b, c.a);
    }
}
