/*
 * Shows the rate prompt: a bubble with title, subtitle, picture, wrapped message and yes and no
 * buttons, built without a close button. Either answer sets Settings.hasRated and switches the
 * screen to the boosters menu. Yes also asks the native control manager to open the market for
 * rating. The two buttons take touches only between finishedEntry and startExit.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.PipButtonNarrow;
import com.sytera.pippop.entity.SparkleLayer;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.text.AVText;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.text.AVWrappingTextObject;
import com.sytera.translations.AVTranslation;

public class RateMenu extends PipMenu {

    private ScaleButton m_LeftBtn;
    private ScaleButton m_RightBtn;
    private AVTextObject m_PageText;
    private final AVGame m_Game;
    private final PipButtonNarrow m_NoBtn;
    private final PipButtonNarrow m_YesBtn;
    private AVSprite m_Content;

    /**
     * A shop opened from the top bar over this prompt returns to it.
     */
    @Override
    public Menu getReturnMenu() {
        return Menu.RATE;
    }

    public RateMenu(final GameScreen screen, float yPos, float maxY, AVGame game, SparkleLayer sparkles) {
        // Uses the constructor without a close button, so m_ParentScreen is never set.
        super(screen, yPos, maxY);

        // The sparkle layer starts falling as soon as the prompt is built, before the entry
        // animation runs.
        sparkles.startFall();
        m_Game = game;


        addTitle("RATE US");

        addSubTitle("are you enjoying", null);


        m_NoBtn = new PipButtonNarrow("no", GameColors.GREEN, 0.8f) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                // Declining also sets hasRated, so either answer records the prompt as answered.
                Settings.hasRated = true;
                m_Screen.changeToMenu(Menu.BOOSTERS);
            }

        };
        m_YesBtn = new PipButtonNarrow("yes", GameColors.BLUE, 0.8f) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                Settings.hasRated = true;
                // The market is opened before the menu change, so the switch to boosters happens
                // whichever way the native call behaves on return.
                m_Game.getBase().getNativeControlManager().openMarketToRate();
                m_Screen.changeToMenu(Menu.BOOSTERS);
            }

        };


        addChild(m_NoBtn);
        addChild(m_YesBtn);

        // Yes goes left of centre and no goes right, each 10 from the middle and 85 above the
        // bubble's bottom.
        m_YesBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_YesBtn.getWidth() - 10, m_Back.getY() + 85);
        m_NoBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 + 10, m_Back.getY() + 85);

        float sc = 0.7f;
        // The wrap width is 450 divided by the 0.7 scale, so the scaled text wraps at 450.
        AVWrappingTextObject rateTxt = new AVWrappingTextObject(Assets.font, AVTranslation.getTranslation("rate text"), 450 / sc);
        rateTxt.setLineSpacing(15);
        rateTxt.setJustification(AVText.Justification.CENTER);
        rateTxt.setScale(sc, sc);

        addChild(rateTxt);
        // The message sits 40 above the top of the buttons.
        rateTxt.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - rateTxt.getWidth() / 2, m_NoBtn.getY() + m_NoBtn.getHeight() + 40);

        AVSprite pic = new AVSprite(Assets.pieces.getTextureRegion("menuRateUs"));
        addChild(pic);
        // The picture hangs 20 below the subtitle's bottom, so addSubTitle must have run first.
        pic.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - pic.getWidth() / 2, m_SubTitle.getY() - pic.getHeight() - 20);

    }

    /**
     * Nothing animates here, so the per-update hook is empty.
     */
    @Override
    public void update(float deltaTime, GameScreen screen) {

    }

    /**
     * The close button is null here, so super adds nothing and only yes and no become touchable.
     */
    @Override
    public void finishedEntry() {
        super.finishedEntry();

        AVScreen.addTouchable(m_YesBtn);
        AVScreen.addTouchable(m_NoBtn);
    }

    @Override
    public void startExit() {
        super.startExit();

        AVScreen.removeTouchable(m_YesBtn);
        AVScreen.removeTouchable(m_NoBtn);
    }
}
