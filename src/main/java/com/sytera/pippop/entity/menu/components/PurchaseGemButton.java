/*
 * Builds one row of the gem shop: a pack icon, a translated "x gems" title, a blue price and a
 * pink BUY badge, all chosen by the position index, which must be valid for the amount and sprite
 * arrays and for PipPopGame.getIAPs(). A press records the touch Y. On release, if the finger
 * moved less than 10 units vertically, a click sound plays and the billing control is asked to buy
 * the IAP at the same index, so dragging the scrolling list does not buy anything.
 */
package com.sytera.pippop.entity.menu.components;

import com.sytera.core.BillingControl;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.PipPopGame;
import com.sytera.scene.AVSprite;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.text.AVTextObject;
import com.sytera.translations.AVTranslation;

public class PurchaseGemButton extends ScaleButton {

    /**
     * Gem counts per pack, indexed by position in step with m_Sprites and the IAP list.
     */
    private int[] m_Amounts = {18, 55, 260, 450, 888};
    private String[] m_Sprites = {"iconGemPack01", "iconGemPack02",
                                  "iconGemPack03", "iconGemPack04", "iconGemPack05"};
    private BillingControl m_IAP;
    private int m_Position;
    private float m_StartY;

    public PurchaseGemButton(int position, BillingControl iap) {

        super(Assets.menu.getTextureRegion("menuScrollingPanel"), 6.0f);

        m_IAP = iap;

        m_Position = position;

        AVSprite icon = new AVSprite(Assets.menu.getTextureRegion(m_Sprites[m_Position]));
        addChild(icon);
        icon.setPosition(-getWidth() / 2 + 15, (-icon.getHeight() / 2 + 5));

        AVTextObject title = new AVTextObject(Assets.font, AVTranslation.getTranslation("x gems", new String[]{"" + m_Amounts[m_Position]}));
        addChild(title);
        title.setScale(0.75f, 0.75f);
        title.setPosition(icon.getX() + icon.getWidth() + 10, 15);
        // scale text if too wide
        if (title.getWidth() > 330) {
            // Divide out the current 0.75 scale to get the unscaled width, then scale so the title
            // is exactly 330 wide; an unscaled width of 500 gives sc 0.66.
            float sc = 330 / (title.getWidth() / title.scaleX);
            title.setScale(sc, sc);
        }

        AVTextObject cost = new AVTextObject(Assets.font, PipPopGame.getIAPs()[position].defaultPrice);
        addChild(cost);
        cost.setTint(GameColors.BLUE);
        // The price takes the title's final scale, so both lines still match after any shrink.
        cost.setScale(title.scaleX, title.scaleY);
        cost.setPosition(icon.getX() + icon.getWidth() + 10, title.getY() - cost.getHeight() - 20);

        AVSprite buy = new AVSprite(Assets.menu.getTextureRegion("menuButtonBuy"));
        addChild(buy);
        buy.setTint(GameColors.PINK);
        buy.setPosition(getWidth() / 2 - buy.getWidth() - 15, -buy.getHeight() / 2);

        AVTextObject buyTxt = new AVTextObject(Assets.font, AVTranslation.getTranslation("BUY"));
        addChild(buyTxt);
        buyTxt.setScale(.6f, .6f);
        buyTxt.setPosition(buy.getX() + buy.getWidth() / 2 - buyTxt.getWidth() / 2, buy.getY() + buy.getHeight() / 2 - buyTxt.getHeight() / 2);
        if (buyTxt.getWidth() > 130) {
            // Same fit as the title: take the unscaled width and scale to exactly 130 wide, then
            // re-centre on the badge because the size changed.
            float wid = buyTxt.getWidth() / buyTxt.scaleX;
            buyTxt.setScale(130 / wid, 130 / wid);
            buyTxt.setPosition(buy.getX() + buy.getWidth() / 2 - buyTxt.getWidth() / 2, buy.getY() + buy.getHeight() / 2 - buyTxt.getHeight() / 2);
        }
    }

    public void onPress(float tX, float tY) {
        super.onPress(tX, tY);

        m_StartY = tY;
    }

    public void onRelease(float tX, float tY) {
        super.onRelease(tX, tY);

        // Less than 10 units of vertical travel counts as a tap; larger moves are treated as
        // scrolling.
        if (Math.abs(tY - m_StartY) < 10) {
            AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);

            m_IAP.requestPurchase(PipPopGame.getIAPs()[m_Position]);
        }
    }

}
