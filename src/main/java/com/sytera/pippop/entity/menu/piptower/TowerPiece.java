/*
 * Represents one pip in the tower. Its type comes from the saved Settings.towerPips entry at its
 * position, or, past the end of that list, from Piece with the given type excluded. It builds a
 * shadow (base piece only), prongs, body, eyes and mouth in that child order. Each update sways
 * non-base pieces on a sine wave whose amplitude grows with pos/length, then passes the body's
 * scale and y to the eyes, prongs and mouth. addPip nests the next piece as a child, either in
 * front of or behind this one.
 */
package com.sytera.pippop.entity.menu.piptower;

import com.sytera.pippop.Assets;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.texture.AVTextureRegion;

public class TowerPiece extends Entity {

    private final int m_Type;
    /**
     * Indexed by type to build texture names such as "blueBody" and to colour the eyes, prongs and
     * mouth.
     */
    private static String[] m_Colors = {"blue", "green", "orange", "pink", "purple", "red", "yellow"};
    private final AVSprite m_Body;
    private float m_TotalTime = 0;
    private final float m_Length;
    private final float m_Pos;
    private final TowerEyes m_Eyes;
    private final TowerProngs m_Prongs;
    private final TowerMouth m_Mouth;
    private float m_ExtraRotation=0;

    public TowerPiece(int pos, int length, int exclude) {
        m_Length = length;
        m_Pos = pos;

        if (Settings.towerPips.size() > pos){
            m_Type = Settings.towerPips.get(pos);
        }else {
            m_Type = Piece.getTypeFromExcluded(new int[]{exclude}, true);
        }

        if (pos == 0) {
            AVSprite shadow = new AVSprite(Assets.pieces.getTextureRegion("big shadow"));
            shadow.setScale(.5f, .5f);
            addChild(shadow);
            shadow.setPosition(-shadow.getWidth() / 2, -shadow.getHeight() / 2);

        }

        m_Prongs = new TowerProngs(m_Type, m_Colors[m_Type]);

        addChild(m_Prongs);

        AVTextureRegion texReg = Assets.pieces.getTextureRegion(m_Colors[m_Type] + "Body");

        m_Body = new AVSprite(texReg);

        m_Body.setPosition(-m_Body.getWidth() / 2, 0);
        // The scale centre is the body's bottom middle, so scaling keeps the base fixed.
        m_Body.setScaleCenter(m_Body.getWidth() / 2, 0);
        m_Body.setScale(.5f, .5f);

         addChild(m_Body);
        // Seeding the time with pos offsets each piece's sine phase by one radian per level.
        m_TotalTime = pos;

        m_Eyes = new TowerEyes(m_Type, m_Colors[m_Type]);

        addChild(m_Eyes);

        m_Mouth = new TowerMouth(m_Type, m_Colors[m_Type]);
        addChild(m_Mouth);
        // Positions the parts before the first frame; for pos 2 and length 4 the rotation is
        // sin(2) * 0.5 * 20, about 9.1 degrees.
        update(0F);
    }

    public float getTop() {
        return m_Body.getHeight() - 10;
    }

    public void update(float deltaTime) {

        // The base piece (pos 0) never rotates, and higher pieces sway up to 20 * pos / length
        // degrees plus m_ExtraRotation.
        if (m_Pos != 0) {
            m_TotalTime += deltaTime;
            rotation = m_ExtraRotation+(float) (Math.sin(m_TotalTime) * (m_Pos / m_Length) * 20);
        }

        m_Eyes.update(m_Body.scaleY, m_Body.getY(), deltaTime);
        m_Prongs.update(m_Body.scaleY, m_Body.getY());
        m_Mouth.update(m_Body.scaleY, m_Body.getY());

    }

    public void addPip(final TowerPiece tp) {
        // Half the time the new piece goes to index 0 of the children and its parent is set by
        // hand, because addChild is bypassed.
        if (Math.random() < 0.5) {
            m_Children.add(0, tp);
            tp.parent = this;
        } else {
            addChild(tp);
        }
    }

    public int getType() {
        return m_Type;
    }

    public void setExtraRotation(float extraRotation) {
        m_ExtraRotation = extraRotation;
    }
}
