/*
 * Keeps four mouth sprites, one per MouthType, built from texture regions named by a colour prefix
 * and centred on the origin; exactly one is visible at a time. update caches the body's vertical
 * scale and position and moves only the visible sprite, while setMouthType swaps the visible
 * sprite by enum ordinal and places it using the cached values.
 */
package com.sytera.pippop.entity.menuDropper;

import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Layer;

public class DropDownMouth extends Layer {
    private Point[] m_Position = { new Point(0, 30), new Point(0, 30), new Point(0, 30), new Point(0, 30), new Point(0, 30), new Point(0, 30), new Point(0, 30), new Point(0, 30)  };

    /**
     * Order must match MouthType, since the enum ordinal indexes m_Sprites.
     */
    private String m_Names[] = { "MouthBig", "MouthHappy", "MouthSad", "MouthSmall" };
    private String m_Color;
    private int m_Type;

    private AVSprite[] m_Sprites;
    private int m_Current;

    /**
     * Last values passed to update; both are 0 until update has run.
     */
    private float m_Scale, m_YPos;
    public DropDownMouth(int type, String color) {
        m_Type = type;
        m_Color = color;

        m_Sprites = new AVSprite[4];

        for(int i = 0; i < m_Names.length; i++) {
            m_Sprites[i] = new AVSprite(Assets.pieces.getTextureRegion(m_Color + m_Names[i]));
            m_Sprites[i].setPosition(-m_Sprites[i].getWidth() / 2, -m_Sprites[i].getHeight() / 2);
            addChild(m_Sprites[i]);

            m_Sprites[i].visible = false;
        }

        // Starts on index 1, HAPPY.
        m_Current = 1;
        m_Sprites[m_Current].visible = true;
    }

    public void setMouthType(MouthType type) {
        for(int i = 0; i < m_Names.length; i++) {
            m_Sprites[i].visible = false;
        }

        m_Current = type.ordinal();
        m_Sprites[m_Current].visible = true;

        // Hidden sprites keep old positions, so the newly shown one is placed at once: scale 1 and
        // y position 0 give 30.
        m_Sprites[m_Current].setPosition(m_Sprites[m_Current].getX(), m_YPos + (float) (m_Position[m_Type].y *  m_Scale));
    }

    public void update(float bodyScale, float bodyPos) {
        m_Scale = bodyScale;
        m_YPos = bodyPos;

        m_Sprites[m_Current].setPosition(m_Sprites[m_Current].getX(), (float) (m_Position[m_Type].y * bodyScale) + bodyPos);
    }

    public enum MouthType {
        BIG, HAPPY, SAD, SMALL
    }
}
