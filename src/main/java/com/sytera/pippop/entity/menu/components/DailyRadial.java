/*
 * Draws a rotating radial burst behind an item. Two copies of the same white radial sprite are
 * stacked at different sizes and alphas, with a glow on top. update turns them in opposite
 * directions, and setColor fades both from white to a piece type's colour over one second, keeping
 * each layer's alpha.
 */
package com.sytera.pippop.entity.menu.components;

import com.sytera.core.AVScreen;
import com.sytera.core.Updateable;
import com.sytera.pippop.Assets;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.transitions.TintTransition;

public class DailyRadial extends Entity implements Updateable {

    private AVSprite m_Top;
    private AVSprite m_Base;

    public DailyRadial() {

        m_Top = new AVSprite(Assets.pieces.getTextureRegion("effectRadialWhite"));
        m_Base = new AVSprite(Assets.pieces.getTextureRegion("effectRadialWhite"));
        addChild(m_Base);
        addChild(m_Top);

        m_Base.setRotationCenter(m_Base.getWidth()/2, m_Base.getHeight()/2);
        m_Top.setRotationCenter(m_Top.getWidth()/2, m_Top.getHeight()/2);

        m_Base.setScale(2, 2);
        // Centres the sprite on the entity origin, dividing half its width and height by its
        // scale.
        m_Base.setPosition(-m_Base.getWidth()/2/m_Base.scaleX, -m_Base.getHeight()/2/m_Base.scaleY);
        m_Top.setScale(1.6f, 1.6f);
        m_Top.setPosition(-m_Top.getWidth()/2/m_Top.scaleX, -m_Top.getHeight()/2/m_Top.scaleY);

        m_Top.setAlpha(0.4f);
        m_Base.setAlpha(0.6f);

        AVSprite glow = new AVSprite(Assets.pieces.getTextureRegion("glow"));
        addChild(glow);

        glow.setScale(1.2f, 1.2f);
        glow.setPosition(-glow.getWidth()/2 + 25, -glow.getHeight()/2);
    }

    @Override
    public void update(float deltaTime) {
        // Rates are in degrees per second: after 0.5 s the top has turned +10 and the base -12.5.
        m_Top.setRotation(m_Top.getRotation() + (20 * deltaTime));
        m_Base.setRotation(m_Base.getRotation() - (25 * deltaTime));
    }

    public void setColor(int m_CurrentPip) {

        // The copy keeps the colour returned by getTypeColor from being changed when its alpha is
        // set.
        AVColor c = Piece.getTypeColor(m_CurrentPip).copy();
        c.a = 0.4f;
        TintTransition tt = new TintTransition(m_Top);
        // The start tint uses the same alpha as the constructor's setAlpha, so only the colour
        // changes during the fade.
        tt.setStartTint(1, 1, 1, 0.4f);
        tt.setEndTint(c);
        tt.setDuration(1);
        AVScreen.addTransition(tt);

        // A fresh copy is taken before setting alpha 0.6, so the object already passed to tt is
        // not changed.
        c = c.copy();
        c.a = 0.6f;
        TintTransition tt1 = new TintTransition(m_Base);
        tt1.setStartTint(1, 1, 1, 0.6f);
        tt1.setEndTint(c);
        tt1.setDuration(1);
        AVScreen.addTransition(tt1);
    }
}
