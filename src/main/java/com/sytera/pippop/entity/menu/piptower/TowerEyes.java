/*
 * Draws one tower pip's eyes as layered sprites: an eye white, two pupils, a mask and a blink
 * overlay, added in that order. The type value indexes the eight-entry pupil and offset tables, so
 * it must lie in 0..7, and the colour string selects the textures. Each update lifts the white,
 * mask and blink to the body's current height, while the pupils keep the positions set at
 * construction. blink() shows the overlay, and update hides it again once more than 0.3 of
 * accumulated deltaTime has passed.
 */
package com.sytera.pippop.entity.menu.piptower;

import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Layer;
import com.sytera.texture.AVTextureRegion;

public class TowerEyes extends Layer {

    private final AVSprite m_White;
    private final AVSprite m_LeftPupil;
    private final AVSprite m_RightPupil;
    private final AVSprite m_Mask;
    private final AVSprite m_Blink;
    private float m_BlinkTime;
    private float m_ToNextBlink;
    private float y;

    private final int m_Type;

    /**
     * Pupil coordinates per type, indexed by the type value; they are applied once in the
     * constructor.
     */
    private Point[] m_LeftPupilPosition = {new Point(-42, 30), new Point(-42, 32), new Point(-47, 29), new Point(-39, 31), new Point(-42, 22), new Point(-48, 25), new Point(-47, 25), new Point(-37, 14)};
    private Point[] m_RightPupilPosition = {new Point(31, 30), new Point(31, 32), new Point(33, 29), new Point(27, 29), new Point(32, 22), new Point(36, 26), new Point(33, 26), new Point(27, 15)};
    private int m_BlinkInterval = 50;
    /**
     * Vertical offset of the eyes above the body, per type; update reads only the y component.
     */
    private Point[] m_Offsets = {new Point(0, 45), new Point(0, 50), new Point(0, 48), new Point(0, 50), new Point(0, 35), new Point(0, 38), new Point(0, 40), new Point(0, 40)};

    public TowerEyes(int type, String color) {
        m_Type = type;
        // The white is cropped by 3 pixels left and right and 2 top and bottom; the mask and blink
        // below are cropped in the same way with their own amounts.
        AVTextureRegion white = Assets.pieces.getTextureRegion(color + "EyeWhite").copy();
        white.setRegionX(white.getRegionX() + 3);
        white.setRegionWidth(white.getRegionWidth() - 6);
        white.setRegionY(white.getRegionY() + 2);
        white.setRegionHeight(white.getRegionHeight() - 4);
        m_White = new AVSprite(white);

        addChild(m_White);

        m_LeftPupil = new AVSprite(Assets.pieces.getTextureRegion(color + "EyePupil"));
        m_RightPupil = new AVSprite(Assets.pieces.getTextureRegion(color + "EyePupil"));

        addChild(m_LeftPupil);
        addChild(m_RightPupil);

        m_LeftPupil.setPosition((float) m_LeftPupilPosition[type].x, (float) m_LeftPupilPosition[type].y);
        m_RightPupil.setPosition((float) m_RightPupilPosition[type].x, (float) m_RightPupilPosition[type].y);

        AVTextureRegion mask = Assets.pieces.getTextureRegion(color + "EyeMask").copy();
        mask.setRegionX(mask.getRegionX() + 1);
        mask.setRegionWidth(mask.getRegionWidth() - 2);
        mask.setRegionY(mask.getRegionY() + 2);
        mask.setRegionHeight(mask.getRegionHeight() - 4);
        m_Mask = new AVSprite(mask);
        addChild(m_Mask);

        AVTextureRegion blink = Assets.pieces.getTextureRegion(color + "EyeBlink").copy();
        blink.setRegionY(blink.getRegionY() + 2);
        blink.setRegionHeight(blink.getRegionHeight() - 4);
        m_Blink = new AVSprite(blink);
        addChild(m_Blink);
        m_Blink.visible = false;

        m_White.setScale(0.5f);
        m_Mask.setScale(0.5f);
        m_Blink.setScale(0.5f);
        m_LeftPupil.setScale(0.5f);
        m_RightPupil.setScale(0.5f);

        // Centres the white horizontally: half the cropped region width times the scale, so a
        // 100-pixel region lands at x = -25.
        m_White.setPosition(-(white.getRegionWidth() / 2) * m_White.scaleX, 0);
        m_Mask.setPosition(-m_Mask.getWidth() / 2, 0);
        m_Blink.setPosition(-m_Blink.getWidth() / 2, 0);

        setBlinkTime();
    }

    private void setBlinkTime() {
        // Picks a random value in [0, m_BlinkInterval), which is [0, 50) with the default.
        m_ToNextBlink = (float) (Math.random() * m_BlinkInterval);
    }

    /**
     * Restarts the 0.3 countdown even if a blink is already showing.
     */
    public void blink() {

        m_Blink.visible = true;
        m_BlinkTime = 0;
    }

    public void update(float bodyScale, float bodyPos, float deltaTime) {
        // For example, type 0 (offset 45) with bodyScale 0.5 and bodyPos 10 gives y = 22.5 + 10 =
        // 32.5.
        y = (float) (m_Offsets[m_Type].y * bodyScale) + bodyPos;

        m_White.setPosition(m_White.getX(), y);
        m_Mask.setPosition(m_Mask.getX(), y);
        m_Blink.setPosition(m_Blink.getX(), y);

        // Time is counted only while the overlay shows; with deltas of 0.2 it hides on the second
        // update, at 0.4.
        if (m_Blink.visible) {
            m_BlinkTime += deltaTime;
            if (m_BlinkTime > 0.3f) {
                m_Blink.visible = false;
            }
        }

    }

}
