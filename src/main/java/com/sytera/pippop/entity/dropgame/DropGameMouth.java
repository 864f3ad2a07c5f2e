/*
 * Shows a face's mouth as one child sprite centred on the entity's origin, and swaps its texture
 * by mood. The constructor starts with the happy texture. setMouthType removes the current sprite
 * and adds a new one, looked up as the colour string plus a mouth name. collide shows the small
 * mouth, then after a 0.2 second transition switches to the big mouth unless a happy mouth was set
 * meanwhile. update pins the vertical offset from a table indexed by type.
 */
package com.sytera.pippop.entity.dropgame;

import com.sytera.core.AVScreen;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;

public class DropGameMouth extends Entity {

    /**
     * Indexed by the constructor's type, so type must be 0 to 7; every entry gives y = 30.
     */
    private Point[] m_Position = {

            new Point(0, 30), new Point(0, 30), new Point(0, 30), new Point(0, 30), new Point(0, 30), new Point(0, 30), new Point(0, 30), new Point(0, 30),};

    /**
     * Order matches the switch in setMouthType: 0 big, 1 happy, 2 sad, 3 small; a colour c and SAD
     * give the key c + "MouthSad".
     */
    private String[] m_Names = {"MouthBig", "MouthHappy", "MouthSad", "MouthSmall",};

    private int m_Type;

    private AVSprite m_Sprite;

    private String m_Color;

    private MouthType m_CurrentMouth;

    public DropGameMouth(int type, String color) {

        m_Type = type;
        m_Color = color;

        // Shows the happy texture, but m_CurrentMouth stays null until setMouthType runs.
        m_Sprite = new AVSprite(Assets.pieces.getTextureRegion(m_Color + m_Names[1]));
        // Offsetting by half the size centres the sprite on the origin; a 40x20 region sits at
        // (-20, -10).
        m_Sprite.setPosition(-m_Sprite.getWidth() / 2, -m_Sprite.getHeight() / 2);

        addChild(m_Sprite);
    }

    public void setMouthType(MouthType type) {

        // The old sprite is detached first, otherwise both mouths would stay drawn as children.
        removeChild(m_Sprite);

        switch (type) {
            case BIG:

                m_Sprite = new AVSprite(Assets.pieces.getTextureRegion(m_Color + m_Names[0]));

                break;
            case HAPPY:

                m_Sprite = new AVSprite(Assets.pieces.getTextureRegion(m_Color + m_Names[1]));

                break;
            case SAD:

                m_Sprite = new AVSprite(Assets.pieces.getTextureRegion(m_Color + m_Names[2]));

                break;
            case SMALL:

                m_Sprite = new AVSprite(Assets.pieces.getTextureRegion(m_Color + m_Names[3]));

                break;
            default:
                m_Sprite = new AVSprite(Assets.pieces.getTextureRegion(m_Color + m_Names[0]));
        }

        m_CurrentMouth = type;
        m_Sprite.setPosition(-m_Sprite.getWidth() / 2, -m_Sprite.getHeight() / 2);
        addChild(m_Sprite);
    }

    public void update() {

        y = (float) m_Position[m_Type].y;
    }

    public void collide() {

        setMouthType(MouthType.SMALL);

        CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {

            @Override
            public void codeToRun() {

                // Runs once the 0.2 second delay ends; a happy mouth set in the meantime is kept,
                // and any other mouth gives way to the big one.
                if (m_CurrentMouth != MouthType.HAPPY) {
                    setMouthType(MouthType.BIG);
                }

            }
        });
        cd.setDuration(0.2f);
        AVScreen.addTransition(cd);
    }

    public enum MouthType {

        BIG, HAPPY, SAD, SMALL;
    }
}
