/*
 * Draws a pulsing red border from four copies of one texture and drives its alpha in update. Each
 * copy is scaled to half the screen width and height, with negative scales flipping it
 * horizontally, vertically or both. While visible, the alpha rises and falls between 0 and 1,
 * playing the time alert at each peak. Once time has run out, the border hides itself at the next
 * trough. It starts fully transparent.
 */
package com.sytera.pippop.entity;

import com.sytera.core.AVGame;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Layer;
import com.sytera.texture.AVTextureRegion;

public class TimeWarning extends Layer {

    private float m_Alpha = 0;
    private AVSprite tl;
    private AVSprite bl;
    private AVSprite tr;
    private AVSprite br;
    private int m_Direction = 1;

    public TimeWarning() {

        float x = 10;
        // The vertical offset shrinks from 250 to 115 on small screens.
        float y = 250;

        if (GameUtility.isSmallScreen()) {
            y = 115;
        }

        AVTextureRegion t = Assets.pieces.getTextureRegion("hudRedBorder");

        // These factors stretch the texture to half the screen in each direction; e.g. a 200 px
        // wide region on an 800 wide screen gets sX 2.
        float sX = AVGame.getScreenWidth() / 2.0f / t.getRegionWidth();
        float sY = AVGame.getScreenHeight() / 2.0f / t.getRegionHeight();

        tl = new AVSprite(t);
        addChild(tl);
        tl.setScale(sX, sY);

        bl = new AVSprite(t);
        addChild(bl);
        bl.setScale(sX, -sY);

        tr = new AVSprite(t);
        addChild(tr);
        tr.setScale(-sX, sY);

        br = new AVSprite(t);
        addChild(br);
        br.setScale(-sX, -sY);


        bl.setPosition(AVGame.getScreenWidth() / 2 - bl.getWidth() - x, AVGame.getScreenHeight() / 2 - y);
        br.setPosition(AVGame.getScreenWidth() / 2 - br.getWidth() - x, AVGame.getScreenHeight() / 2 - y);
        tr.setPosition(AVGame.getScreenWidth() / 2 - tr.getWidth() - x, AVGame.getScreenHeight() / 2 - y);
        tl.setPosition(AVGame.getScreenWidth() / 2 - tl.getWidth() - x, AVGame.getScreenHeight() / 2 - y);

        bl.setAlpha(m_Alpha);
        tl.setAlpha(m_Alpha);
        br.setAlpha(m_Alpha);
        tr.setAlpha(m_Alpha);
    }

    /**
     * At speed 2 each half of the pulse lasts 0.5 s, so the alert sounds about once per second.
     */
    public void update(float deltaTime) {
        final float speed = 2.0f;
        if (visible) {
            if (m_Direction > 0) {

                m_Alpha += speed * deltaTime;
                if (m_Alpha > 1.0f) {

                    AVSound.getSoundPlayer().playSound(AVSound.TIME_ALERT);
                    // Clamping on overshoot keeps alpha within 0 to 1 whatever the frame time.
                    m_Alpha = 1.0f;
                    m_Direction = -1;
                }

            } else {
                m_Alpha -= speed * deltaTime;
                if (m_Alpha < 0.0f) {
                    m_Alpha = 0.0f;
                    m_Direction = 1;
                    if (Settings.timeRemaining <= 0) {
                        // Hiding at the trough leaves alpha at 0 and the direction upward, so
                        // showing the border again starts with a fade-in.
                        visible = false;
                    }
                }
            }
            // The sprites peak at 0.75 alpha.
            bl.setAlpha(m_Alpha * 0.75f);
            tl.setAlpha(m_Alpha * 0.75f);
            br.setAlpha(m_Alpha * 0.75f);
            tr.setAlpha(m_Alpha * 0.75f);
        }
    }
}
