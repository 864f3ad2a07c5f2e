/*
 * Builds and animates the in-game heads-up display: score readout, chain label, combo circle,
 * countdown meter and pause button. The constructor creates the sprites and places most of them
 * relative to ones already placed, so the layout steps depend on their order. Each frame, update
 * reads shared values from Settings (score, chain, multipliers, time remaining). It eases the
 * shown score and the circle value toward those values, resizes the time meter, and starts colour
 * fades when time crosses 40 and 20. removeButtons and addButtons register the pause button with
 * the screen's touch list.
 */
package com.sytera.pippop.entity;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.math.AVMathFunctions;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.GameValues;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.pippop.screens.GameRenderer;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Layer;
import com.sytera.scene.Tintable;
import com.sytera.scene.buttons.TintButton;
import com.sytera.scene.text.AVGlowTextObject;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.MoveTransition;
import com.sytera.scene.transitions.TintTransition;
import com.sytera.translations.AVTranslation;

public class HUD extends Layer {

    private GameScreen m_Screen;
    private AVSprite m_ScoreBack, m_TimeBack;
    private AVGlowTextObject m_ScoreText, m_TimeText, m_LastChainText;
    private AVTextObject m_ScoreMultiplyerText;
    private PipMultiplyerCircle m_MultiplyerCircle;
    private TintButton m_PauseButton;
    private Entity m_TimeHold;
    private AVSprite m_Tail, m_Body, m_Head, m_Face;
    /**
     * displayScore is the animated score on screen and lags behind Settings.score; m_PreTime holds
     * the previous frame's remaining time for the threshold checks.
     */
    private float displayScore = 0, m_PreTime = 1.0f;
    /**
     * The last chain value seen, so a new chain label is built only when Settings.chainMultiplyer
     * changes.
     */
    private int m_LastChain = 0;

    public HUD(GameScreen screen, GameRenderer renderer) {

        m_Screen = screen;

        m_ScoreBack = new AVSprite(Assets.menu.getTextureRegion("hudScoreDisplay"));
        addChild(m_ScoreBack);
        m_ScoreText = new AVGlowTextObject(Assets.messageFont, Assets.messageGlowFont, "0");
        addChild(m_ScoreText);
        m_ScoreText.setScale(0.3f, 0.3f);

        m_ScoreText.setTint(GameColors.YELLOW);

        m_TimeText = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont, "1:00");
        m_TimeText.setScale(0.8f, 0.8f);

        m_ScoreMultiplyerText = new AVTextObject(Assets.font, "");
        m_ScoreMultiplyerText.setScale(0.65f, 0.65f);
        addChild(m_ScoreMultiplyerText);
        m_ScoreMultiplyerText.setTint(GameColors.ORANGE);

        // m_TimeHold groups the dotted line with the tail, body, head and face sprites, so the
        // whole meter scales (0.55) and moves as one.
        m_TimeHold = new Entity();

        AVSprite dottedLine = new AVSprite(Assets.menu.getTextureRegion("meterTime"));

        m_TimeHold.setScale(0.55f, 0.55f);
        m_TimeHold.addChild(dottedLine);

        m_TimeBack = new AVSprite(Assets.menu.getTextureRegion("hudTimeDisplay"));

        m_Tail = new AVSprite(Assets.menu.getTextureRegion("meterTimeTail"));
        m_Body = new AVSprite(Assets.menu.getTextureRegion("meterTimeBody"));
        m_Head = new AVSprite(Assets.menu.getTextureRegion("meterTimeHead"));
        m_Face = new AVSprite(Assets.menu.getTextureRegion("meterTimeFace01"));

        m_Tail.setTint(GameColors.GREEN);
        m_Body.setTint(GameColors.GREEN);
        m_Head.setTint(GameColors.GREEN);

        m_TimeHold.addChild(m_Tail);

        m_Tail.setScale(0.65f);
        m_Tail.setPosition(17, 19);

        m_TimeHold.addChild(m_Body);

        m_Body.setScale(1f);
        // The body starts at the tail's horizontal centre and the head is centred on the body's
        // right end; update repeats the head and face placement after the body shrinks.
        m_Body.setPosition(17 + m_Tail.getWidth() / 2f, 19);

        m_TimeHold.addChild(m_Head);

        m_Head.setScale(0.65f);
        m_Head.setPosition(m_Body.getX() + m_Body.getWidth() - m_Head.getWidth() / 2f, 19);

        m_TimeHold.addChild(m_Face);

        m_Face.setScale(0.65f);
        m_Face.setPosition(m_Head.getX() + 5, m_Head.getY() + 10);

        addChild(m_TimeHold);

        addChild(m_TimeBack);
        addChild(m_TimeText);

        m_MultiplyerCircle = new PipMultiplyerCircle(renderer, Assets.menu.getTextureRegion("hudComboMeterBody"));
        addChild(m_MultiplyerCircle);

        // Small screens leave 8 units above the combo circle instead of 50.
        if (GameUtility.isSmallScreen()) {
            m_MultiplyerCircle.setPosition(-AVGame.getScreenWidth() / 2 + 20 + m_MultiplyerCircle.getWidth() / 2f, AVGame.getScreenHeight() / 2 - m_MultiplyerCircle.getHeight() / 2f - 8f);
        } else {
            m_MultiplyerCircle.setPosition(-AVGame.getScreenWidth() / 2 + 20 + m_MultiplyerCircle.getWidth() / 2f, AVGame.getScreenHeight() / 2 - m_MultiplyerCircle.getHeight() / 2f - 50f);
        }

        // The score background is placed from the circle, the score text from the background, and
        // the time text below the score text, so the circle must be positioned first.
        m_ScoreBack.setPosition(m_MultiplyerCircle.getX() + m_MultiplyerCircle.getWidth() / 2f, m_MultiplyerCircle.getY() - m_ScoreBack.getHeight() / 2f + 5f);
        m_ScoreText.setPosition(-m_ScoreText.getWidth() / 2, m_ScoreBack.getY() + m_ScoreBack.getHeight() / 2 - m_ScoreText.getHeight() / 2 - 2);
        m_TimeText.setPosition(-AVGame.getScreenWidth() / 2 + 20, m_ScoreText.getY() - m_TimeText.getHeight() - 50);

        if (GameUtility.isSmallScreen()) {
            // The meter sits 20 units above the bottom edge on small screens and 80 otherwise.
            m_TimeHold.setPosition(-AVGame.getScreenWidth() / 2 + 20, -AVGame.getScreenHeight() / 2 + 20);
        } else {
            m_TimeHold.setPosition(-AVGame.getScreenWidth() / 2 + 20, -AVGame.getScreenHeight() / 2 + 80);
        }

        m_ScoreMultiplyerText.setText("x" + Settings.scoreMultiplyer);

        m_PauseButton = new TintButton(Assets.menu.getTextureRegion("hudButtonPause"), GameColors.WHITE, GameColors.WHITE) {

            // Touch area is extended 30 units beyond the bottom-left corner of the button
            public boolean contains(float tX, float tY) {
                boolean contains = false;
                // Both corners are converted to global coordinates so they can be compared with
                // touch positions; the bottom-left corner is taken at local (-30, -30).
                Point baseLeft = getGlobal(new Point(-30, -30));
                Point topRight = getGlobal(new Point(m_Sprite.getX() + getWidth(), m_Sprite.getY() + getHeight()));

                if (tY >= baseLeft.y && tY <= topRight.y) {
                    if (tX >= baseLeft.x && tX <= topRight.x) {
                        contains = true;
                    }
                }

                // Hit testing also sets the pressed or unpressed tint as a side effect.
                if (contains) {
                    m_Sprite.setTint(m_Pressed);
                } else {
                    m_Sprite.setTint(m_Unpressed);
                }

                return contains;
            }

            @Override
            public void onClick(float tX, float tY) {
                // Pausing is ignored once the timer has run out.
                if(Settings.timeRemaining>0) {
                    m_Screen.togglePause(true);
                }
            }

        };

        addChild(m_PauseButton);
        m_PauseButton.setPosition(AVGame.getScreenWidth() / 2 - m_PauseButton.getWidth(), AVGame.getScreenHeight() / 2 - m_PauseButton.getHeight());
    }

    /**
     * Fades a label to transparent while moving it 50 units up over 0.3 s, then removes it when
     * the move finishes; null is ignored, which covers the first chain change.
     */
    private void fadeOut(final AVGlowTextObject text) {

        if (text != null) {

            TintTransition tt = new TintTransition(text);
            tt.setStartTint(text.getR(), text.getG(), text.getB(), 1.0f);
            tt.setEndTint(text.getR(), text.getG(), text.getB(), 0.0f);
            tt.setDuration(0.3f);
            AVScreen.addTransition(tt);

            MoveTransition mt = new MoveTransition(text);
            mt.setEnd(text.getX(), text.getY() + 50);
            mt.setDuration(0.3f);
            AVScreen.addTransition(mt);

            mt.setOnComplete(new DelayedCode() {
                @Override
                public void codeToRun() {
                    removeChild(text);
                }
            });

        }

    }

    public void update(float deltaTime) {

        // Counts up at offset*100 units per second, where offset is one hundredth of the gap but
        // at least 100. Example: a gap of 50,000 gives offset 500, so at deltaTime 0.016 the
        // display rises by 800.
        if (displayScore < Settings.score) {
            int offset = (int) ((Settings.score - displayScore) / 100f);

            if (offset < 100) {
                offset = 100;
            }

            displayScore += offset * deltaTime * 100f;
        } else {
            // An overshoot, or a score that went down, snaps the display straight to the real
            // score.
            displayScore = Settings.score;
        }

        m_ScoreText.setText("" + AVMathFunctions.commaCoder((int) displayScore));
        // The midpoint between the screen's right edge and the circle's right edge; the text is
        // recentred there every frame because its width changes with the digits.
        float offset = ((AVGame.getScreenWidth() / 2 + (m_MultiplyerCircle.getX() + m_MultiplyerCircle.getWidth() / 2f)) / 2f);
        m_ScoreText.setPosition(offset - m_ScoreText.getWidth() / 2f, m_ScoreText.getY());


        if (Settings.chainMultiplyer != m_LastChain) {

            m_LastChain = Settings.chainMultiplyer;
            // The old label animates out before the reference is replaced by the new one.
            fadeOut(m_LastChainText);

            if (Settings.chainMultiplyer != 0) {
                m_LastChainText = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont, AVTranslation.getTranslation("chain") + " " + Settings.chainMultiplyer);
                // The colour comes from a random piece type, so it can differ for each chain.
                m_LastChainText.setTint(Piece.getTypeColor(Piece.getRandomType()));
                if(GameUtility.isSmallScreen()) {
                    m_LastChainText.setScale(0.6f,0.6f);
                    m_LastChainText.setPosition(AVGame.getScreenWidth() / 2 - m_LastChainText.getWidth() - 20.f, 350 - 35f);
                }
                else {
                    m_LastChainText.setPosition(AVGame.getScreenWidth() / 2 - m_LastChainText.getWidth() - 20.f, 350);
                }

                addChild(m_LastChainText);
            }

        }

        // The cast truncates, so 9.7 is shown as 9.
        int seconds = (int) Settings.timeRemaining;

        m_TimeText.setText("" + seconds);

        // The time box follows the head's right edge, multiplied by the holder's scaleX because
        // head coordinates are local to m_TimeHold, plus a 6-unit gap.
        m_TimeBack.setPosition(m_TimeHold.getX() + (m_Head.getX() + m_Head.getWidth()) * m_TimeHold.scaleX + 6f, m_TimeHold.getY() - 10);
        m_TimeText.setPosition(m_TimeBack.getX() + m_TimeBack.getWidth() / 2 - m_TimeText.getWidth() / 2, m_TimeBack.getY() + m_TimeBack.getHeight() / 2 - m_TimeText.getHeight() / 2);

        // The circle value moves toward scoreMultiplyerBase at 30 units per second upward and 70
        // downward, clamped so it never passes the target.
        float display = m_MultiplyerCircle.getValue();

        if (display < Settings.scoreMultiplyerBase) {

            display += 30 * deltaTime;

            if (display > Settings.scoreMultiplyerBase) {

                display = Settings.scoreMultiplyerBase;

            }

            m_MultiplyerCircle.setValue(display);
        } else if (display > Settings.scoreMultiplyerBase) {
            display -= 70 * deltaTime;

            if (display < Settings.scoreMultiplyerBase) {

                display = Settings.scoreMultiplyerBase;

            }

            m_MultiplyerCircle.setValue(display);

        }

        m_ScoreMultiplyerText.setText("x" + (Settings.scoreMultiplyer));
        m_ScoreMultiplyerText.setPosition(m_MultiplyerCircle.getX() - m_ScoreMultiplyerText.getWidth() / 2, m_MultiplyerCircle.getY() - m_ScoreMultiplyerText.getHeight() / 2);

        // The fraction of game time left, clamped to 0..1; for example, half the time remaining
        // scales the body to half its width.
        float timePercentage = Settings.timeRemaining / GameValues.GAME_TIME;

        if (timePercentage > 1) {
            timePercentage = 1;
        }

        if (timePercentage < 0) {
            timePercentage = 0;
        }

        m_Body.setScale(1 * (timePercentage), 1);

        m_Head.setScale(0.65f);
        m_Head.setPosition(m_Body.getX() + m_Body.getWidth() - m_Head.getWidth() / 2f, 19);

        m_Face.setScale(0.65f);
        m_Face.setPosition(m_Head.getX() + 5, m_Head.getY() + 10);

        // Above 40 the meter is set green every frame, which restores it if time rises back over
        // 40.
        if (Settings.timeRemaining > 40f) {
            m_Tail.setTint(GameColors.GREEN);
            m_Body.setTint(GameColors.GREEN);
            m_Head.setTint(GameColors.GREEN);
            m_TimeText.setTint(GameColors.GREEN);
        }

        // These fire only on the frame the time drops across a threshold. Because of the else-if,
        // a frame that falls past both 40 and 20 runs only the green-to-orange fade. m_PreTime
        // starts at 1, so no fade runs on the first frame.
        if (m_PreTime > 40f && Settings.timeRemaining <= 40f) {
            FadeSprite(m_Body, GameColors.GREEN, GameColors.ORANGE);
            FadeSprite(m_Head, GameColors.GREEN, GameColors.ORANGE);
            FadeSprite(m_Tail, GameColors.GREEN, GameColors.ORANGE);
            FadeSprite(m_TimeText, GameColors.GREEN, GameColors.ORANGE);
        } else if (m_PreTime > 20f && Settings.timeRemaining <= 20f) {
            FadeSprite(m_Body, GameColors.ORANGE, GameColors.RED);
            FadeSprite(m_Head, GameColors.ORANGE, GameColors.RED);
            FadeSprite(m_Tail, GameColors.ORANGE, GameColors.RED);
            FadeSprite(m_TimeText, GameColors.ORANGE, GameColors.RED);
        }

        m_PreTime = Settings.timeRemaining;

    }

    /**
     * A one-second, full-alpha tint from startColor to endColor that ignores the sprite's current
     * colour.
     */
    private void FadeSprite(Tintable sprite, AVColor startColor, AVColor endColor) {
        TintTransition tt = new TintTransition(sprite);
        tt.setStartTint(startColor.r, startColor.g, startColor.b, 1f);
        tt.setEndTint(endColor.r, endColor.g, endColor.b, 1f);
        tt.setDuration(1f);
        AVScreen.addTransition(tt);
    }

    /**
     * Returns the meter's head sprite.
     */
    public Entity getClockFace() {
        return m_Head;
    }


        /**
         * The pause button is a child of the HUD but receives touches only while it is in the
         * screen's touchables; these two methods remove and add it.
         */
        public void removeButtons(){
        AVScreen.removeTouchable(m_PauseButton);
    }

    public void addButtons(){
        AVScreen.addTouchable(m_PauseButton);
    }

}
