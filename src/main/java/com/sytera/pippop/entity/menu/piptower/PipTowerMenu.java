/*
 * Builds the header overlay for the tower screen. It draws a faded band across the top 100 pixels
 * with a gradient strip below it, then a dark-tinted shelf carrying a translated title and
 * subtitle, and a close button with a background sprite at the shelf's upper-right corner.
 * Positions are measured from the screen centre, with y increasing upward, so -screenWidth/2 is
 * the left edge and screenHeight/2 is the top. The constructor registers the close button as
 * touchable, and remove() is the only call that unregisters it. A click plays the button sound and
 * asks the owning GameScreen to close the tower.
 */
package com.sytera.pippop.entity.menu.piptower;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.text.AVTextObject;
import com.sytera.texture.AVTextureRegion;
import com.sytera.translations.AVTranslation;
import com.sytera.utils.AVDebug;

public class PipTowerMenu extends Entity {

    private GameScreen m_Screen;
    private final ScaleButton m_CloseBtn;

    public PipTowerMenu(GameScreen g) {
        m_Screen = g;

        // Works on a copy of the atlas region and shrinks it by one pixel on every side before the
        // sprite stretches it.
        AVTextureRegion reg = Assets.menu.getTextureRegion("fade").copy();
        reg.setRegionX(reg.getRegionX() + 1);
        reg.setRegionY(reg.getRegionY() + 1);
        reg.setRegionHeight(reg.getRegionHeight() - 2);
        reg.setRegionWidth(reg.getRegionWidth() - 2);
        AVSprite fadeTop = new AVSprite(reg);
        addChild(fadeTop);
        // The x scale stretches the region across the full screen width, for example 720 / 30 =
        // 24, and the y scale makes it exactly 100 pixels tall.
        fadeTop.setScale((float) AVGame.getScreenWidth() / reg.getRegionWidth(), 100f / reg.getRegionHeight());
        fadeTop.setPosition(-AVGame.getScreenWidth() / 2, AVGame.getScreenHeight() / 2 - 100);


        reg = Assets.menu.getTextureRegion("topgradient").copy();
        reg.setRegionWidth(reg.getRegionWidth() - 2);
        reg.setRegionX(reg.getRegionX() + 1);
        AVSprite fade = new AVSprite(reg);
        fade.setScale((float) AVGame.getScreenWidth() / reg.getRegionWidth(), 1);
        addChild(fade);
        fade.setPosition(-AVGame.getScreenWidth() / 2, AVGame.getScreenHeight() / 2 - fade.getHeight() - 100);

        // Added to the children before the close button, and later placed under the button's
        // corner with slightly larger offsets.
        AVSprite closeBack = new AVSprite(Assets.menu.getTextureRegion("menuCrossButtonBackground"));
        closeBack.setScale(.8f, .8f);
        addChild(closeBack);

        AVTextureRegion t = Assets.menu.getTextureRegion("buttonCross");
        m_CloseBtn = new ScaleButton(t, 15) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                AVDebug.Log("BTN", "clicked");
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                // Closing is handed to the screen; this entity does not detach itself.
                m_Screen.closeTower();
            }
        };
        m_CloseBtn.setScale(0.5f, 0.5f);
        AVSprite top = new AVSprite(Assets.menu.getTextureRegion("menuStatusShelf"));
        top.setTint(GameColors.DARK_GREY);
        addChild(top);
        top.setScale(0.9f, 1f);
        // Centres the shelf horizontally and places its top edge 40 pixels below the top of the
        // screen.
        top.setPosition(-top.getWidth() / 2, AVGame.getScreenHeight() / 2 - top.getHeight() - 40);
        // Aligns the button with the shelf's top-right corner, pushed 10 pixels right and 6 up
        // past it; the background on the next line uses 20 and 16.
        m_CloseBtn.setPosition(top.getX()+top.getWidth()-m_CloseBtn.getWidth()+10, top.getY()+top.getHeight()-m_CloseBtn.getHeight()+6);
        closeBack.setPosition(top.getX()+top.getWidth()-closeBack.getWidth()+20, top.getY()+top.getHeight()-closeBack.getHeight()+16);
        addChild(m_CloseBtn);


        AVTextObject title = new AVTextObject(Assets.font, AVTranslation.getTranslation("pip tower"));
        title.setTint(GameColors.YELLOW);
        title.setScale(0.5f, 0.5f);
        AVTextObject subtitle = new AVTextObject(Assets.font, AVTranslation.getTranslation("build tower"));
        subtitle.setScale(0.4f, 0.4f);
        addChild(title);
        addChild(subtitle);
        // The title starts at the shelf's vertical midpoint, and the subtitle sits 8 pixels below
        // that midpoint.
        title.setPosition(top.getX()+top.getWidth()/2-title.getWidth()/2, top.getY()+top.getHeight()/2);
        subtitle.setPosition(top.getX()+top.getWidth()/2-subtitle.getWidth()/2, top.getY()+top.getHeight()/2-subtitle.getHeight()-8);
        // Registered last, once the button is positioned; it must be balanced by remove() or the
        // button keeps receiving touches.
        AVScreen.addTouchable(m_CloseBtn);

    }
    /**
     * Only unregisters the close button's touch handling; the children stay attached.
     */
    public void remove(){
        AVScreen.removeTouchable(m_CloseBtn);
    }
}
