/*
 * Runs a screen-wide fall of up to 100 coloured sparkles. startFall tops the set up to 100 and
 * keeps sparkles looping from the bottom back to the top; endFall makes each one fade and stop
 * looping. Each update moves every sparkle and drops those that report finished from both the list
 * and the child tree. Sparkles read the layer's falling flag directly, so that flag decides
 * whether a sparkle leaving the bottom wraps or finishes.
 */
package com.sytera.pippop.entity;

import com.sytera.core.AVGame;
import com.sytera.core.Updateable;
import com.sytera.pippop.Assets;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;

import java.util.ArrayList;
import java.util.List;

public class SparkleLayer extends Entity implements Updateable {

    private List<Sparkle> m_Particles = new ArrayList<>();
    private boolean m_Falling;

    public void startFall() {
        m_Falling = true;
        // Only the shortfall is added, so sparkles left from an earlier fall are reused rather
        // than doubled.
        while (m_Particles.size() < 100) {
            Sparkle sparkle = new Sparkle();
            m_Particles.add(sparkle);
            addChild(sparkle);
        }
    }

    public void endFall() {
        m_Falling = false;
        for (int i = 0; i < m_Particles.size(); i++) {
            m_Particles.get(i).startFade();
        }
    }

    @Override
    public void update(float deltaTime) {
        // Walking backwards lets remove(i) run without skipping the next sparkle.
        for (int i = m_Particles.size() - 1; i >= 0; i--) {
            m_Particles.get(i).update(deltaTime);
            if (m_Particles.get(i).isFinished()) {
                removeChild(m_Particles.get(i));
                m_Particles.remove(i);
            }
        }
    }

    private class Sparkle extends AVSprite {

        private boolean m_Fade = false;
        private float m_Alp;
        private double vx;
        private double vy;
        private double rSpeed;
        private boolean m_Finished;

        public Sparkle() {
            super(Assets.menu.getTextureRegion("sparkle"));

            // Coordinates are centred on the screen: x spans the full width and y starts 100 above
            // the top edge.
            x = (float) (Math.random() * AVGame.getScreenWidth())
                    - AVGame.getScreenWidth() / 2;
            y = (AVGame.getScreenHeight() / 2) + 100;

            rSpeed = Math.random() * 90 - 45;

            scaleX = (float) (Math.random() * 0.3 + 0.7);
            scaleY = scaleX;
            setPosition(x, y);
            setRotationCenter(getWidth() / 2, getHeight() / 2);
            setScale(scaleX, scaleY);
            m_Alp = (float) (Math.random() * scaleX * 0.8);
            setAlpha(m_Alp);


            vx = (Math.random() - 0.5) * 2;
            vy = Math.random() * 2.5 + 0.65;
            float distf = 50 * scaleX;
            // Speeds scale with size, so smaller sparkles drift slower; e.g. scale 0.8 gives distf
            // 40, vy from 26 to 126 and vx from -40 to 40 units per second.
            vy *= distf;
            vx *= distf;

            setTint(Piece.getTypeColor(Piece.getRandomType()));
            // setAlpha follows setTint, so the random alpha wins over any alpha the tint carries.
            setAlpha(m_Alp);


        }

        public boolean isFinished() {
            return m_Finished;
        }

        public void startFade() {
            m_Fade = true;
        }

        public void update(float deltaTime) {

            x += vx * deltaTime;
            y -= vy * deltaTime;

            // The position is applied before the wrap checks, so a wrapped coordinate shows from
            // the next update.
            setPosition(x, y);

            if (y + getHeight() < -AVGame.getScreenHeight() / 2) {
                // While falling, a sparkle that has left the bottom returns at the top edge
                // instead of 100 above it; after endFall it finishes instead.
                if (m_Falling)
                    y = (AVGame.getScreenHeight() / 2);
                else
                    m_Finished = true;
            }

            if (x - 100 > AVGame.getScreenWidth() / 2) {
                x = -AVGame.getScreenWidth() / 2 - 100;
            } else if (x + 100 < -AVGame.getScreenWidth() / 2) {
                x = AVGame.getScreenWidth() / 2 + 100;
            }

            setRotation((float) (getRotation() + deltaTime * rSpeed));

            if (m_Fade) {
                // Alpha drops by 1 per second, so a sparkle at 0.6 finishes after 0.6 s.
                m_Alp -= deltaTime;
                setAlpha(m_Alp);
                if (m_Alp <= 0)
                    m_Finished = true;
            }
        }
    }


}
