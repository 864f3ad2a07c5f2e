/*
 * Builds the capsule shop panel: a masked vertical scroll list of five capsule purchase buttons,
 * plus two narrow buttons that switch to the drop and gem shops. The constructor lays everything
 * out against the inherited backing sprite and registers the scroll for updates. finishedEntry
 * makes the scroll and the navigation buttons touchable, and startExit removes them again, so they
 * take input only between those two calls. update rewrites the subtitle from the current unopened
 * capsule count.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.core.AnalyticsControl;
import com.sytera.math.Rectangle;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.PipButtonNarrow;
import com.sytera.pippop.entity.PipCapsulePurchase;
import com.sytera.pippop.entity.menu.components.PurchaseCapsuleButton;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.scroll.AVVerticalScroll;

import java.util.List;

public class BuyCapsuleMenu extends PipMenu {

    private List<PipCapsulePurchase> m_CapsulePurchases;

    private AVVerticalScroll m_Scroll;

    private PipButtonNarrow m_DropBtn;
    private PipButtonNarrow m_GemsBtn;

    @Override
    public Menu getReturnMenu() {
        return m_ParentScreen;
    }

    public BuyCapsuleMenu(final GameScreen screen, final float yPos, final float maxY, final Menu prevMenu, final AnalyticsControl analytics) {
        super(screen, yPos, maxY, prevMenu);

        final Entity coverLayer = new Entity();
        final Entity scrollLayer = new Entity();

        // The scroll layer is added before the mask sprites and the cover layer, so the top and
        // bottom masks sit above it in child order and hide rows scrolled past the edges.
        addChild(scrollLayer);
        addChild(coverLayer);

        final AVSprite top = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleMaskTop"));
        addChild(top);
        top.setPosition(m_Back.getX(), m_Back.getY() + m_Back.getHeight() - top.getHeight());

        final AVSprite base = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleMaskBottom"));
        addChild(base);
        base.setPosition(m_Back.getX(), m_Back.getY());

        addTitle("CAPSULE SHOP");
        addSubTitle("more capsules", new String[]{"" + Settings.unopenedCapsules.size()});

        // Visible scroll height is the gap between the top mask's bottom edge and the bottom
        // mask's top edge; e.g. top at y=500 and base at y=100 with height 80 gives 500-180=320.
        final float collisionHeight = top.getY() - (base.getY() + base.getHeight());

        // The hit rectangle hangs below the scroll origin, spanning x from -width/2 to +width/2
        // and y from -collisionHeight to 0, which matches the origin being set to the backing's
        // centre and the top mask's y further down.
        m_Scroll = new AVVerticalScroll(235, new Rectangle(-m_Back.getWidth() / 2, -collisionHeight, m_Back.getWidth(), collisionHeight));
        scrollLayer.addChild(m_Scroll);

        for (int i = 0; i < 5; i++) {
            PurchaseCapsuleButton sb = new PurchaseCapsuleButton(i, screen, analytics);

            m_Scroll.addChild(sb);
            // Each row is centred on the scroll origin and stacked downward with a 5-unit gap;
            // with a button height of 60 the rows land at y=-65, -130, -195, -260 and -325.
            sb.setPosition(-sb.getWidth() / 2, -(i + 1) * (sb.getHeight() + 5));
        }

        AVScreen.addUpdateable(m_Scroll);

        m_Scroll.setPosition(m_Back.getX() + m_Back.getWidth() / 2, top.getY());

        m_DropBtn = new PipButtonNarrow("drops btn", GameColors.ORANGE, 0.8f) {
            @Override
            public void onClick(final float tX, final float tY) {
                super.onClick(tX, tY);
                m_Screen.changeToMenu(Menu.BUY_DROPS);
            }
        };

        m_GemsBtn = new PipButtonNarrow("gems btn", GameColors.BLUE, 0.8f) {
            @Override
            public void onClick(final float tX, final float tY) {
                super.onClick(tX, tY);
                m_Screen.changeToMenu(Menu.BUY_GEMS);
            }
        };

        addChild(m_DropBtn);
        addChild(m_GemsBtn);

        // The navigation buttons sit 10 units either side of the backing's centre, 85 above its
        // bottom; with back x=0, width 400 and button width 120, drops lands at x=70 and gems at
        // x=210.
        m_DropBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_DropBtn.getWidth() - 10, m_Back.getY() + 85);
        m_GemsBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 + 10, m_Back.getY() + 85);
    }

    @Override
    public void finishedEntry() {
        super.finishedEntry();
        m_Screen.sendScreenView("buy pods");
        // Touch input is registered only here, after entry finishes, and is undone in startExit.
        AVScreen.addTouchable(m_GemsBtn);
        AVScreen.addTouchable(m_DropBtn);
        AVScreen.addTouchable(m_Scroll);
    }

    @Override
    public void startExit() {
        super.startExit();
        AVScreen.removeTouchable(m_Scroll);
        // The scroll's updateable, added in the constructor, is dropped here as well, so it stops
        // updating once this menu begins to exit.
        AVScreen.removeUpdateable(m_Scroll);

        AVScreen.removeTouchable(m_GemsBtn);
        AVScreen.removeTouchable(m_DropBtn);
    }

    @Override
    public void update(final float deltaTime, final GameScreen gameScreen) {
        // Rebuilt on each update so the shown count follows changes to the unopened capsule list
        // while the menu is open.
        setSubTitle("more capsules", new String[]{"" + Settings.unopenedCapsules.size()});
    }
}
