/*
 * Shows a seven-page help viewer. The arrow buttons change m_Page and call setContent, which
 * clamps the page to 1..7 and replaces the picture, the "n/7" counter and the title and subtitle
 * keys. Each update dims whichever arrow is at an end of the range. The arrows take touches only
 * between finishedEntry and startExit.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.text.AVTextObject;
import com.sytera.texture.AVTextureRegion;

public class HelpMenu extends PipMenu {

    /**
     * The picture for the current page; setContent removes it before adding the next one.
     */
    private AVSprite m_Content;
    private int m_Page = 1;
    private ScaleButton m_LeftBtn;
    private ScaleButton m_RightBtn;
    private AVTextObject m_PageText;

    public HelpMenu(final GameScreen screen, float yPos, float maxY, Menu parent) {
        super(screen, yPos, maxY, parent);

        // Temporary title; the setContent call at the end of the constructor replaces it with the
        // page 1 title.
        addTitle("YOUR SCORE!");

        addSubTitle("help desc 1", null);


        AVTextureRegion region = Assets.pieces.getTextureRegion("menuButtonNext");
        // Both arrows use one texture, and the right one is mirrored below.
        m_LeftBtn = new ScaleButton(region, 15) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                // Can drop to 0 here, and setContent clamps it back to 1, so a click at the first
                // page only redraws page 1.
                m_Page--;
                setContent();
            }
        };
        m_RightBtn = new ScaleButton(region, 15) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                m_Page++;
                setContent();
            }
        };

        addChild(m_LeftBtn);
        addChild(m_RightBtn);
        m_LeftBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - 280, m_Back.getY() + 100);
        // mirrored so the same arrow texture points right
        m_RightBtn.setScale(-1, 1);
        m_RightBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 + 280, m_Back.getY() + 100);

        // Must be created before setContent runs, because setContent updates and re-centres this
        // text.
        m_PageText = new AVTextObject(Assets.font, m_Page + "/7");
        addChild(m_PageText);
        m_PageText.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_PageText.getWidth() / 2, m_LeftBtn.getY() + m_LeftBtn.getHeight() / 2 - m_PageText.getHeight() / 2);
        setContent();
    }

    @Override
    public void update(float dt, GameScreen screen) {
        // At either end the arrow is only faded to 0.3 alpha and stays clickable; the clamp in
        // setContent keeps the page in range.
        if (m_Page == 1) {
            m_LeftBtn.setAlpha(0.3f);
        } else {
            m_LeftBtn.setAlpha(1);
        }
        if (m_Page == 7) {
            m_RightBtn.setAlpha(0.3f);
        } else {
            m_RightBtn.setAlpha(1);
        }
    }

    @Override
    public Menu getReturnMenu() {
        return m_ParentScreen;
    }

    private void setContent() {
        if (m_Page < 1) {
            m_Page = 1;
        } else if (m_Page > 7) {
            m_Page = 7;
        }

        if (m_Content != null) {
            removeChild(m_Content);
        }

        m_PageText.setText(m_Page + "/7");
        // Re-centred after every text change because the width of the "n/7" text can change.
        m_PageText.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_PageText.getWidth() / 2, m_LeftBtn.getY() + m_LeftBtn.getHeight() / 2 - m_PageText.getHeight() / 2);


        // Page 5 shows the lives icon at scale 1. The other pages load "menuHelp0" plus the page
        // number, e.g. page 3 loads "menuHelp03", scaled by 1.33.
        if (m_Page == 5) {
            m_Content = new AVSprite(Assets.menu.getTextureRegion("iconLives"));
            m_Content.setScale(1, 1);
        } else {
            m_Content = new AVSprite(Assets.pieces.getTextureRegion("menuHelp0" + m_Page));
            m_Content.setScale(1.33f, 1.33f);
        }

        m_Content.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_Content.getWidth() / 2, m_Back.getY() + m_Back.getHeight() / 2 - m_Content.getHeight() / 2 + 30);
        addChild(m_Content);

        // Title and subtitle are translation keys with the page number appended, e.g. "help title
        // 3".
        setSubTitle("help desc " + m_Page, null);
        setTitle("help title " + m_Page);
    }


    @Override
    public void finishedEntry() {
        // Calls the parent first so its own entry handling runs before the arrows become
        // touchable.
        super.finishedEntry();
        AVScreen.addTouchable(m_LeftBtn);
        AVScreen.addTouchable(m_RightBtn);
    }

    @Override
    public void startExit() {
        super.startExit();
        AVScreen.removeTouchable(m_LeftBtn);
        AVScreen.removeTouchable(m_RightBtn);
    }
}
