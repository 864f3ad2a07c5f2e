/*
 * Builds the gem shop panel: a masked vertical scroll of five gem purchase buttons, each wired to
 * the game's billing manager, plus buttons leading to the drop and capsule shops. Layout and the
 * scroll's update registration happen in the constructor, against the inherited backing sprite.
 * finishedEntry turns on touch for the scroll and both navigation buttons, and startExit turns it
 * off and also stops updating the scroll. Unlike the other shops, its subtitle takes no count and
 * update does nothing.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.math.Rectangle;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.entity.PipButtonNarrow;
import com.sytera.pippop.entity.menu.components.PurchaseGemButton;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.scroll.AVVerticalScroll;

public class BuyGemMenu extends PipMenu {
    private AVVerticalScroll m_Scroll;

    private PipButtonNarrow m_DropsBtn;
    private PipButtonNarrow m_CapsuleBtn;

    @Override
    public Menu getReturnMenu() {
        return m_ParentScreen;
    }

    public BuyGemMenu(final GameScreen screen, final float yPos, final float maxY, final AVGame game, final Menu prevMenu) {
        super(screen, yPos, maxY, prevMenu);

        final Entity coverLayer = new Entity();
        final Entity scrollLayer = new Entity();

        // The scroll layer goes in first so the top and bottom masks, added later, lie over it and
        // clip the list visually.
        addChild(scrollLayer);
        addChild(coverLayer);

        final AVSprite top = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleMaskTop"));
        addChild(top);
        top.setPosition(m_Back.getX(), m_Back.getY() + m_Back.getHeight() - top.getHeight());

        final AVSprite base = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleMaskBottom"));
        addChild(base);
        base.setPosition(m_Back.getX(), m_Back.getY());

        addTitle("GEM SHOP");
        // No format arguments are passed, so the subtitle stays fixed and is never reset in
        // update.
        addSubTitle("more gems", null);

        // Scrollable height equals the space between the two masks; a top mask at y=520 and a base
        // spanning y=100 to 180 leave 340 units.
        final float collisionHeight = top.getY() - (base.getY() + base.getHeight());

        m_Scroll = new AVVerticalScroll(235, new Rectangle(-m_Back.getWidth() / 2, -collisionHeight, m_Back.getWidth(), collisionHeight));
        scrollLayer.addChild(m_Scroll);

        for (int i = 0; i < 5; i++) {
            // Each gem button gets its index and the billing manager from the game base, rather
            // than the screen and analytics that the other shop rows receive.
            PurchaseGemButton sb = new PurchaseGemButton(i, game.getBase().getBillingManager());

            m_Scroll.addChild(sb);
            // Rows hang below the scroll origin, centred on x=0, one button height plus 5 apart; a
            // 60-high button puts rows 0 to 4 at y=-65 through -325.
            sb.setPosition(-sb.getWidth() / 2, -(i + 1) * (sb.getHeight() + 5));
        }

        AVScreen.addUpdateable(m_Scroll);

        m_Scroll.setPosition(m_Back.getX() + m_Back.getWidth() / 2, top.getY());

        m_DropsBtn = new PipButtonNarrow("drops btn", GameColors.ORANGE, 0.8f) {
            @Override
            public void onClick(final float tX, final float tY) {
                super.onClick(tX, tY);
                m_Screen.changeToMenu(Menu.BUY_DROPS);
            }
        };
        m_CapsuleBtn = new PipButtonNarrow("capsules btn", GameColors.GREEN, 0.8f) {
            @Override
            public void onClick(final float tX, final float tY) {
                super.onClick(tX, tY);
                m_Screen.changeToMenu(Menu.BUY_CAPSULES);
            }
        };

        addChild(m_DropsBtn);
        addChild(m_CapsuleBtn);

        // The two buttons straddle the backing's centre 10 units out on each side, at 85 above its
        // bottom edge.
        m_DropsBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_DropsBtn.getWidth() - 10, m_Back.getY() + 85);
        m_CapsuleBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 + 10, m_Back.getY() + 85);
    }

    @Override
    public void finishedEntry() {
        super.finishedEntry();
        m_Screen.sendScreenView("buy gems");
        AVScreen.addTouchable(m_CapsuleBtn);
        AVScreen.addTouchable(m_DropsBtn);
        AVScreen.addTouchable(m_Scroll);
    }

    @Override
    public void startExit() {
        super.startExit();
        AVScreen.removeTouchable(m_Scroll);
        // The scroll was registered as updateable in the constructor, so this removal ends its
        // updates for this instance.
        AVScreen.removeUpdateable(m_Scroll);
        AVScreen.removeTouchable(m_CapsuleBtn);
        AVScreen.removeTouchable(m_DropsBtn);
    }

    @Override
    public void update(final float deltaTime, final GameScreen gameScreen) {
    }
}
