/*
 * Draws the experience bar: a back sprite, a yellow fill cropped to the share of Settings.exp over
 * the XP needed for the current level, and a front frame. makeBack removes the old fill and frame,
 * adds a new fill, then re-adds the frame so it stays on top. updateInfo just rebuilds.
 */
package com.sytera.pippop.entity.menu.components;

import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.GameValues;
import com.sytera.pippop.Settings;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.texture.AVTextureRegion;

public class TopLevelBar extends Entity {

    private AVSprite m_Top;
    private AVSprite m_Content;

    public TopLevelBar() {
        Entity back = new AVSprite(Assets.menu.getTextureRegion("menuXPDisplayBack"));
        addChild(back);

        m_Top = new AVSprite(Assets.menu.getTextureRegion("menuXPDisplayFront"));
        addChild(m_Top);

        makeBack();
    }

    public void updateInfo() {
        makeBack();
    }

    public void makeBack() {
        removeChild(m_Top);

        if (m_Content != null) {
            removeChild(m_Content);
        }

        AVTextureRegion region = Assets.menu.getTextureRegion("menuXPDisplayFill").copy();

        float xp = Settings.exp;
        float maxXp = GameValues.LEVEL_XP[Settings.level];

        // Clamp so the fill never exceeds full width; 150 XP of a 100 XP level gives a full bar,
        // while 25 of 100 gives a quarter-width fill.
        if (xp > maxXp) {
            xp = maxXp;
        }

        region.setRegionWidth((int) (region.getRegionWidth() * (xp / maxXp)));

        this.m_Content = new AVSprite(region);
        this.m_Content.setPosition(55, 5);

        addChild(this.m_Content);

        this.m_Content.setTint(GameColors.YELLOW);

        addChild(m_Top);
    }
}
