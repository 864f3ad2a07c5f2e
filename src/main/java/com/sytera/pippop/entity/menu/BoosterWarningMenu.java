/*
 * Warns the player about starting a level without boosters, offering a way back to the selection
 * or a way to play anyway. The Boost button returns to the booster menu. The close cross runs the
 * same start path as BoosterMenu's play button: spend energy, charge for boosters, log the play
 * and open the game, or open the heart shop when useEnergy fails. The Boost button is touchable
 * only between finishedEntry and startExit, next to whatever PipMenu registers there.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.core.AnalyticsControl;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.engine.GridUtility;
import com.sytera.pippop.entity.PipButtonWide;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.texture.AVTextureRegion;

public class BoosterWarningMenu extends PipMenu {

    private final AnalyticsControl m_Analytics;
    private final PipButtonWide m_Boost;

    public BoosterWarningMenu(final GameScreen screen, final float yPos, final float maxY, final AnalyticsControl analytics) {
        super(screen, yPos, maxY);

        m_Analytics = analytics;

        final AVSprite closeBack = new AVSprite(Assets.menu.getTextureRegion("menuCrossButtonBackground"));
        m_Base.addChild(closeBack);
        m_Base.addChild(m_Back);

        // The cross and its background sit in the panel's top-right corner; the button is shrunk
        // to 0.65 and inset 12 px and 15 px from the panel's edges.
        closeBack.setPosition(m_Back.getX() + m_Back.getWidth() - closeBack.getWidth() - 2, m_Back.getY() + m_Back.getHeight() - closeBack.getHeight() - 5);
        final AVTextureRegion t = Assets.menu.getTextureRegion("buttonCross");
        m_CloseBtn = new ScaleButton(t, 15) {
            @Override
            public void onClick(final float tX, final float tY) {
                super.onClick(tX, tY);

                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                closeClicked();
            }
        };
        m_CloseBtn.setScale(0.65f, 0.65f);
        m_CloseBtn.setPosition(m_Back.getX() + m_Back.getWidth() - m_CloseBtn.getWidth() - 12, m_Back.getY() + m_Back.getHeight() - m_CloseBtn.getHeight() - 15);
        m_Top.addChild(m_CloseBtn);

        addTitle("help title 4");
        addSubTitle("help desc 4", null);

        final AVSprite help = new AVSprite(Assets.pieces.getTextureRegion("menuHelp04"));
        help.setScale(1.33f, 1.33f);
        help.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - help.getWidth() / 2, m_Back.getY() + m_Back.getHeight() / 2 - help.getHeight() / 2 + 30);
        addChild(help);

        m_Boost = new PipButtonWide("help title 4", GameColors.RED, 1.0f) {
            @Override
            public void onClick(final float tX, final float tY) {
                unpress();
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                // Boost leaves the warning for the booster menu without spending energy or
                // charging anything.
                m_Screen.changeToMenu(Menu.BOOSTERS);
            }
        };

        m_Boost.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_Boost.getWidth() / 2, m_Back.getY() + 85);
        addChild(m_Boost);
    }

    @Override
    public void update(final float deltaTime, final GameScreen gameScreen) {

    }

    private void closeClicked() {
        // Energy is spent first, and boosters are charged and the play logged only when useEnergy
        // succeeds; otherwise the player goes to the heart shop with nothing charged.
        if (GameUtility.useEnergy()) {
            // Charge for the selected boosters
            GridUtility.chargeForBoosters();
            final int boostersUsed = GameUtility.getBoostersUsed();
            m_Analytics.trackEvent("play game", "level " + Settings.level, boostersUsed + "", 0);
            GameUtility.trackUsedBoosters(m_Analytics);

            m_Screen.changeToMenu(Menu.GAME);
        } else {
            m_Screen.changeToMenu(Menu.BUY_HEARTS);
        }
    }

    /**
     * PipMenu's part makes the close button touchable, so the X can play anyway.
     */
    @Override
    protected void finishedEntry() {
        super.finishedEntry();
        AVScreen.addTouchable(m_Boost);
    }

    @Override
    public void startExit() {
        super.startExit();
        AVScreen.removeTouchable(m_Boost);
    }

    /**
     * A shop opened from the top bar over this warning returns to it.
     */
    @Override
    public Menu getReturnMenu() {
        return Menu.BOOSTER_WARNING;
    }
}
