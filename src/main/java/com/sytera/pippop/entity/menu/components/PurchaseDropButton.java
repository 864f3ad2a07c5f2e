/*
 * A shop row that sells packs of drop game plays for in-game currency. The position picks the pack
 * from parallel arrays of amounts, prices and icons, and the constructor lays out the icon, the
 * title, the price and a buy button from that pack. On a tap, an affordable purchase spends
 * Settings.money, adds the pack amount to Settings.dropGamePlays and opens the mini game menu
 * through a transition; if money is short, the gem shop opens instead. Each outcome is reported to
 * analytics with the position as its label.
 */
package com.sytera.pippop.entity.menu.components;

import com.sytera.core.AVScreen;
import com.sytera.core.AnalyticsControl;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.menu.PipMenu;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.translations.AVTranslation;

public class PurchaseDropButton extends ScaleButton
{
    /**
     * Touch y at press, used on release to tell a tap from a scroll.
     */
    private float m_StartY;
    /**
     * Index i across m_Amounts, m_Costs and m_Sprites describes one pack; for example position 3
     * sells 36 plays for 115 with icon iconDropPack04. A position outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    private int[] m_Amounts =
            new int[]
                    {
                            1, 2, 11, 36, 88
                    };
    private int[] m_Costs =
            new int[]
                    {
                            4, 7, 36, 115, 275
                    };
    private String[] m_Sprites =
            new String[]
                    {
                            "iconDropPack01", "iconDropPack02", "iconDropPack03", "iconDropPack04", "iconDropPack05"
                    };
    private GameScreen m_Screen;
    private final AnalyticsControl m_Analytics;
    private int m_Position;

    public PurchaseDropButton(int pPosition, GameScreen pScreen, AnalyticsControl an)
    {
        super(Assets.menu.getTextureRegion("menuScrollingPanel"), 6);

        m_Analytics = an;

        m_Screen = pScreen;
        m_Position = pPosition;

        final AVSprite icon = new AVSprite(Assets.menu.getTextureRegion(m_Sprites[m_Position]));
        addChild(icon);
        icon.setPosition(-getWidth() / 2 + 15, -icon.getHeight() / 2 + 5);

        // The translation "x drops" is filled with the pack amount as its only argument.
        final AVTextObject title = new AVTextObject(Assets.font,
                AVTranslation.getTranslation("x drops", new String[]{m_Amounts[m_Position] + ""}));
        addChild(title);
        title.setScale(0.75f, 0.75f);
        title.setPosition(icon.getX() + icon.getWidth() + 10, 15);

        final AVSprite gem = new AVSprite(Assets.menu.getTextureRegion("iconCurrency"));
        addChild(gem);
        gem.setScale(0.5f, 0.5f);
        gem.setPosition(icon.getX() + icon.getWidth() + 10, title.getY() - gem.getHeight() - 10);

        final AVTextObject cost = new AVTextObject(Assets.font, m_Costs[m_Position] + "");
        addChild(cost);
        cost.setTint(GameColors.BLUE);
        cost.setScale(0.75f, 0.75f);
        // The price is placed 20 below the title, 10 lower than the gem icon beside it.
        cost.setPosition(gem.getX() + gem.getWidth() + 10, title.getY() - cost.getHeight() - 20);

        final AVSprite buy = new AVSprite(Assets.menu.getTextureRegion("menuButtonBuy"));
        addChild(buy);
        buy.setTint(GameColors.PINK);

        buy.setPosition(getWidth() / 2 - buy.getWidth() - 15, -buy.getHeight() / 2);

        final AVTextObject buyTxt = new AVTextObject(Assets.font, AVTranslation.getTranslation("BUY"));
        addChild(buyTxt);
        buyTxt.setScale(0.6f, 0.6f);

        buyTxt.setPosition(buy.getX() + buy.getWidth() / 2 - buyTxt.getWidth() / 2, buy.getY() + buy.getHeight() / 2 - buyTxt.getHeight() / 2);

        // A label wider than 130 is rescaled from its unscaled width and then re-centred, since
        // the first centring used the wider size.
        if (buyTxt.getWidth() > 130)
        {
            final float wid = buyTxt.getWidth() / buyTxt.scaleX;
            buyTxt.setScale(130 / wid, 130 / wid);
            buyTxt.setPosition(buy.getX() + buy.getWidth() / 2 - buyTxt.getWidth() / 2, buy.getY() + buy.getHeight() / 2 - buyTxt.getHeight() / 2);
        }

    }

    @Override
    public void onPress(float pTouchX, float pTouchY)
    {
        // Only records where the touch began.
        m_StartY = pTouchY;
    }

    @Override
    public void onRelease(float pTouchX, float pTouchY)
    {
        super.onRelease(pTouchX, pTouchY);

        // A vertical move under 10 counts as a tap; a longer move is taken as scrolling and
        // ignored.
        if (Math.abs(pTouchY - m_StartY) < 10)
        {

            // Play sound
            AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);

            // The check uses >=, so exact money buys: with 36 money, position 2 succeeds and
            // leaves 0.
            if (Settings.money >= m_Costs[m_Position])
            {
                m_Analytics.trackEvent("buy drop success", m_Position + "", "", 0);

                Settings.money -= m_Costs[m_Position];

                // Play counts add up, so buying position 2 twice adds 22.
                Settings.dropGamePlays += m_Amounts[m_Position];
                // The switch to the mini game menu is queued with AVScreen.addTransition inside a
                // CodeOnEndOfTransition instead of being called directly.
                CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode()
                {
                    @Override
                    public void codeToRun()
                    {
                        m_Screen.changeToMenu(PipMenu.Menu.MINI_GAME);
                    }
                });

                AVScreen.addTransition(cd);
            }
            else
            {
                // The failure path leaves Settings unchanged and only sends the player to the gem
                // shop.
                m_Analytics.trackEvent("buy drop failed", m_Position + "", "", 0);
                CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode()
                {
                    @Override
                    public void codeToRun()
                    {
                        m_Screen.changeToMenu(PipMenu.Menu.BUY_GEMS);
                    }
                });

                AVScreen.addTransition(cd);
            }
        }
    }

}
