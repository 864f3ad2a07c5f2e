/*
 * Builds the drop shop panel, which works the same way as the other shop menus: a masked scroll
 * list of five drop purchase buttons, plus buttons that jump to the gem and capsule shops. The
 * constructor does all layout relative to the inherited backing sprite and starts updating the
 * scroll. Touch handling for the scroll and the navigation buttons exists only between
 * finishedEntry and startExit. Each update refreshes the subtitle with the current drop game play
 * count from Settings.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.core.AnalyticsControl;
import com.sytera.math.Rectangle;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.PipButtonNarrow;
import com.sytera.pippop.entity.menu.components.PurchaseDropButton;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.scroll.AVVerticalScroll;

public class BuyDropMenu extends PipMenu {

    private AVVerticalScroll m_Scroll;

    private PipButtonNarrow m_GemsBtn;
    private PipButtonNarrow m_CapsuleBtn;

    @Override
    public Menu getReturnMenu() {
        return m_ParentScreen;
    }

    public BuyDropMenu(final GameScreen screen, final float yPos, final float maxY, final Menu prevMenu, final AnalyticsControl analytics) {
        super(screen, yPos, maxY, prevMenu);

        final Entity coverLayer = new Entity();
        final Entity scrollLayer = new Entity();

        // Adding the scroll layer first keeps it below the mask sprites added afterwards, so rows
        // outside the window are covered.
        addChild(scrollLayer);
        addChild(coverLayer);

        final AVSprite top = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleMaskTop"));
        addChild(top);
        top.setPosition(m_Back.getX(), m_Back.getY() + m_Back.getHeight() - top.getHeight());

        final AVSprite base = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleMaskBottom"));
        addChild(base);
        base.setPosition(m_Back.getX(), m_Back.getY());

        addTitle("DROP SHOP");
        addSubTitle("more drops", new String[]{"" + Settings.dropGamePlays});

        // The scroll window runs from the top of the bottom mask up to the bottom of the top mask;
        // a top mask at y=480 over a base ending at y=160 leaves 320 units.
        final float collisionHeight = top.getY() - (base.getY() + base.getHeight());

        // The rectangle is given relative to the scroll origin: centred horizontally and extending
        // collisionHeight downward from it, because the origin is later placed at the top mask's
        // y.
        m_Scroll = new AVVerticalScroll(235, new Rectangle(-m_Back.getWidth() / 2, -collisionHeight, m_Back.getWidth(), collisionHeight));
        scrollLayer.addChild(m_Scroll);

        for (int i = 0; i < 5; i++) {
            PurchaseDropButton sb = new PurchaseDropButton(i, screen, analytics);

            m_Scroll.addChild(sb);
            // Row i's top sits (i+1) button heights plus 5-unit gaps below the origin; with a
            // height of 50, row 0 is at y=-55 and row 4 at y=-275.
            sb.setPosition(-sb.getWidth() / 2, -(i + 1) * (sb.getHeight() + 5));
        }

        // The scroll updates from construction onward, not just from finishedEntry, and is
        // unregistered again in startExit.
        AVScreen.addUpdateable(m_Scroll);

        m_Scroll.setPosition(m_Back.getX() + m_Back.getWidth() / 2, top.getY());

        m_GemsBtn = new PipButtonNarrow("gems btn", GameColors.BLUE, 0.8f) {
            @Override
            public void onClick(final float tX, final float tY) {
                super.onClick(tX, tY);
                m_Screen.changeToMenu(Menu.BUY_GEMS);
            }
        };

        m_CapsuleBtn = new PipButtonNarrow("capsules btn", GameColors.GREEN, 0.8f) {
            @Override
            public void onClick(final float tX, final float tY) {
                super.onClick(tX, tY);
                m_Screen.changeToMenu(Menu.BUY_CAPSULES);
            }
        };

        addChild(m_GemsBtn);
        addChild(m_CapsuleBtn);

        // Gems goes left and capsules right of centre with 20 units between them; for back x=0,
        // width 400 and button width 100, gems is at x=90 and capsules at x=210, both 85 above the
        // backing's bottom.
        m_GemsBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_GemsBtn.getWidth() - 10, m_Back.getY() + 85);
        m_CapsuleBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 + 10, m_Back.getY() + 85);
    }

    @Override
    public void finishedEntry() {
        super.finishedEntry();
        m_Screen.sendScreenView("buy drops");
        // Buttons and scroll only receive touches once the entry transition has completed.
        AVScreen.addTouchable(m_CapsuleBtn);
        AVScreen.addTouchable(m_GemsBtn);
        AVScreen.addTouchable(m_Scroll);
    }

    @Override
    public void startExit() {
        super.startExit();
        AVScreen.removeTouchable(m_Scroll);
        AVScreen.removeUpdateable(m_Scroll);
        AVScreen.removeTouchable(m_CapsuleBtn);
        AVScreen.removeTouchable(m_GemsBtn);
    }

    @Override
    public void update(final float deltaTime, final GameScreen gameScreen) {
        // Recomputed every frame so a drop purchase made from the list shows at once in the
        // subtitle.
        setSubTitle("more drops", new String[]{"" + Settings.dropGamePlays});
    }
}
