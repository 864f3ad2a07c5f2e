/*
 * Shows the prize won in the drop game, centred over a radial, while the given sparkle layer
 * starts falling. Its single button opens another drop game if GameUtility allows one, or the drop
 * purchase menu otherwise. The radial is added to the updateables during construction and removed
 * in startExit, while the button takes touch only between finishedEntry and startExit.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.entity.PipButtonWide;
import com.sytera.pippop.entity.SparkleLayer;
import com.sytera.pippop.entity.dropgame.DropPrizes;
import com.sytera.pippop.entity.menu.components.DailyRadial;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.buttons.SpriteButton;

public class PipDropFinishMenu extends PipMenu {
    /**
     * Shared by all instances, so a menu built without a prize shows the prize from the previous
     * construction.
     */
    private static DropPrizes.Prize s_LastPrize;
    private PipButtonWide m_DropBtn;
    private DailyRadial m_Radial;
    private final SpriteButton m_PrizeSprite;

    public PipDropFinishMenu(GameScreen screen, float yPos, float maxY, DropPrizes.Prize prize, SparkleLayer sparkles) {
        super(screen, yPos, maxY, PipMenu.Menu.BOOSTERS);
        sparkles.startFall();
        // A null prize falls back to the last one shown. The result is stored again, so one real
        // prize keeps serving later null requests.
        if (prize == null) {
            prize = s_LastPrize;
        }
        s_LastPrize = prize;
        addTitle("WON PRIZE");
        addSubTitle("READY NOW", null);

        m_DropBtn = new PipButtonWide("DROPS", GameColors.BLUE, 1f) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                if (GameUtility.canPlayDropGame()) {
                    m_Screen.changeToMenu(Menu.MINI_GAME);
                }
                else {
                    m_Screen.changeToMenu(Menu.BUY_DROPS);
                }
            }
        };

        m_Radial = new DailyRadial();
        addChild(m_Radial);
        // Updated from construction onward, not only after entry. startExit is the only place that
        // unregisters it.
        AVScreen.addUpdateable(m_Radial);
        m_Radial.setPosition(m_Back.getX() + m_Back.getWidth() / 2, m_Back.getY() + m_Back.getHeight() / 2);

        // The click handler is empty, and the sprite is never registered as touchable, so it
        // serves only as a display.
        m_PrizeSprite = new SpriteButton(DropPrizes.getRegionForPrize(prize)) {
            @Override
            public void onClick(float tX, float tY) {
            }
        };
        addChild(m_PrizeSprite);
        m_PrizeSprite.setScale(1.5f, 1.5f);
        m_PrizeSprite.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_PrizeSprite.getWidth() / 2, m_Back.getY() + m_Back.getHeight() / 2 - m_PrizeSprite.getHeight() / 2);
        m_DropBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_DropBtn.getWidth() / 2, m_Back.getY() + 85);
        addChild(m_DropBtn);
    }

    @Override
    public PipMenu.Menu getReturnMenu() {
        // Back goes to MINI_GAME_FINISH, not to the BOOSTERS menu passed to the superclass
        // constructor.
        return PipMenu.Menu.MINI_GAME_FINISH;
    }

    @Override
    public void update(float deltaTime, GameScreen gameScreen) {

    }

    @Override
    public void finishedEntry() {
        super.finishedEntry();
        m_Screen.sendScreenView("drop finish");
        AVScreen.addTouchable(m_DropBtn);
    }

    @Override
    public void startExit() {
        super.startExit();
        AVScreen.removeTouchable(m_DropBtn);
        AVScreen.removeUpdateable(m_Radial);
    }
}
