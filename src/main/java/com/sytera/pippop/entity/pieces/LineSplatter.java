/*
 * Shows a burst of four lines that shoot up, down, left and right from one point, and reports when
 * the effect is over. Each update adds the frame time and moves every line, then returns false
 * once three seconds have passed.
 */
package com.sytera.pippop.entity.pieces;

import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Layer;

public class LineSplatter extends Splatter {


    private static final float MAX_TIME = 3f;
    private LineArt[] m_Lines = new LineArt[4];
    private float m_Time;

    public LineSplatter(float xPos, float yPos) {
        m_Lines[0] = new LineArt(Direction.UP, xPos, yPos);
        m_Lines[1] = new LineArt(Direction.DOWN, xPos, yPos);
        m_Lines[2] = new LineArt(Direction.LEFT, xPos, yPos);
        m_Lines[3] = new LineArt(Direction.RIGHT, xPos, yPos);

        for (int i = 0; i < m_Lines.length; i++) {
            addChild(m_Lines[i]);
        }
    }

    @Override
    public boolean update(float deltaTime) {
        // The time check comes before any movement, so the frame that reaches 3 s returns false
        // without moving the lines.
        m_Time += deltaTime;
        if (m_Time >= MAX_TIME) {
            return false;
        }
        for (int i = 0; i < m_Lines.length; i++) {
            m_Lines[i].update(deltaTime);
        }
        return true;
    }

    private enum Direction {UP, DOWN, LEFT, RIGHT}

    private class LineArt extends Layer {
        private float x;
        private float y;
        private AVSprite m_Sprite;
        private float xSpeed;
        private float ySpeed;
        private float xPos;
        private float yPos;
        private int m_Rotation;

        public LineArt(Direction dir, float xPos, float yPos) {
            // Turns the given coordinates into a start point at 100 units per step, with a fixed
            // offset. For example, xPos 2 and yPos 3 give (130, 330).
            this.xPos = (xPos - 0.7f) * 100;
            this.yPos = (0.3f + yPos) * 100;
            // Each direction sets speed on one axis only, and the other axis stays 0. RIGHT keeps
            // the unrotated angle of 0.
            switch (dir) {
                case UP:
                    ySpeed = 700;
                    m_Rotation = 90;
                    break;
                case DOWN:
                    ySpeed = -700;
                    m_Rotation = 270;
                    break;
                case LEFT:
                    xSpeed = -700;
                    m_Rotation = 180;
                    break;
                case RIGHT:
                    xSpeed = 700;
                    break;
            }

            m_Sprite = new AVSprite(Assets.pieces.getTextureRegion("lineAnim01"));
            // The sprite pivots on its left-middle edge, so each rotation points the line away
            // from the start point.
            m_Sprite.setRotationCenter(0, m_Sprite.getHeight() / 2);
            m_Sprite.setRotation(m_Rotation);
            addChild(m_Sprite);
            m_Sprite.setTint(GameColors.DARK_BLUE);
        }

        public void update(float deltaTime) {
            // The offset grows by 700 times the frame time, for example 11.2 units in a 0.016 s
            // frame.
            setPosition(x + xSpeed * deltaTime, y + ySpeed * deltaTime);
        }

        // Only the sprite moves; the layer itself stays where it is.
        public void setPosition(float pX, float pY) {
            x = pX;
            y = pY;

            // Subtracting half the sprite height centres the line on the start point's y.
            m_Sprite.setPosition(xPos + pX, yPos + pY - m_Sprite.getHeight() / 2);
        }
    }
}
