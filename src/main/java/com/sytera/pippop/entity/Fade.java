/*
 * Dims the screen with one translucent sprite stretched over the display, animating its alpha
 * through half-second tint transitions. All three public fade methods go through tintTo, which
 * stores each target so the next fade starts from it.
 */
package com.sytera.pippop.entity;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Layer;
import com.sytera.scene.transitions.TintTransition;
import com.sytera.texture.AVTextureRegion;

public class Fade extends Layer {

    private AVSprite m_Sprite;
    private float m_LastValue;

    public Fade() {
        // Works on a copy of the region and insets it by one texel on every side before building
        // the sprite.
        AVTextureRegion reg = Assets.menu.getTextureRegion("fade").copy();
        reg.setRegionX(reg.getRegionX() + 1);
        reg.setRegionY(reg.getRegionY() + 1);
        reg.setRegionHeight(reg.getRegionHeight() - 2);
        reg.setRegionWidth(reg.getRegionWidth() - 2);
        m_Sprite = new AVSprite(reg);
        addChild(m_Sprite);
        m_Sprite.setScale(AVGame.getScreenWidth() / 6, AVGame.getScreenHeight() / 6);
        m_Sprite.setPosition(-AVGame.getScreenWidth() / 2, -AVGame.getScreenHeight() / 2);
        // Alpha starts at 0, which matches the default m_LastValue, so the first fade begins from
        // fully clear.
        m_Sprite.setTint(1, 1, 1, 0.0f);

    }

    public void fadeToHalf(){
        tintTo(0.5f);
    }

    public void fadetoFull(){
        tintTo(1.0f);
    }

    public void fadeToNone(){
        tintTo(0.00f);
    }

    private void tintTo(float value){

        TintTransition tt = new TintTransition(m_Sprite);

        // The start alpha is the stored previous target, not read from the sprite, so a call made
        // mid-fade begins at the earlier target value.
        tt.setStartTint(1,1,1, m_LastValue);
        tt.setEndTint(1,1,1, value);

        tt.setDuration(0.5f);

        AVScreen.addTransition(tt);

        m_LastValue = value;

    }
}
