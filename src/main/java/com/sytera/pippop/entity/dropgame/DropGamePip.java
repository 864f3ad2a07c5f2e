/*
 * Draws a piece that follows a physics body. update copies the body's angle and position into the
 * entity, scaling position by DropGameScreen.PTM_RATIO, then passes delta and x to the animator;
 * collisions, falling and landing are forwarded to it, with sounds on impact.
 */
package com.sytera.pippop.entity.dropgame;

import com.sytera.math.AVMathFunctions;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.scene.Entity;
import com.badlogic.gdx.physics.box2d.Body;

public class DropGamePip extends Entity {

    private DropGameAnimator m_Sprite;

    private long m_LastShout;

    public DropGamePip() {

        m_Sprite = new DropGameAnimator(Piece.getRandomType());
        m_Sprite.setPosition(0, -m_Sprite.getHeight()/2);

        addChild(m_Sprite);
    }

    public void collide() {

        m_Sprite.collide();

        AVSound.getSoundPlayer().playSound(AVSound.PEG_HIT);

        // The shout is limited to one per 2000 ms, while the hit sound plays on every collision.
        if (System.currentTimeMillis() > m_LastShout + 2000) {

            m_LastShout = System.currentTimeMillis();

            AVSound.getSoundPlayer().playSound(AVSound.PEG_SHOUT);
        }
    }

    public void setFalling() {

        m_Sprite.setFalling();
    }

    public void setLanded() {

        m_Sprite.setLanded();
    }

    public void update(float delta, Body body) {

        // Box2D angles are radians, the entity's rotation is degrees.
        rotation = (float) AVMathFunctions.radiansToDegrees(body.getAngle());
        x = body.getPosition().x * DropGameScreen.PTM_RATIO;
        y = body.getPosition().y * DropGameScreen.PTM_RATIO;

        m_Sprite.update(delta, x);
    }

}
