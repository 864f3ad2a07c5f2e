/*
 * Shows one booster slot: a background, a numbered icon, and either the owned count or the gem
 * cost. The constructor picks the variant from Settings.boosterAmount. Only owned boosters get
 * their count refreshed in update, which shows one less while the booster is enabled. The touch
 * callbacks here are empty, and the size comes from the background alone.
 */
package com.sytera.pippop.entity;

import com.sytera.core.Updateable;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.GameEconomy;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.engine.GridUtility;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;
import com.sytera.scene.text.AVGlowTextObject;

public abstract class PipBoosterButton extends Entity implements Touchable, Updateable {

    private AVSprite m_Back;
    private boolean m_Update = false;
    private AVGlowTextObject m_AmountTxt;
    /**
     * Zero-based booster index used for the Settings arrays and the booster lookup.
     */
    private final int m_Position;

    public PipBoosterButton(int position) {

        m_Back = new AVSprite(Assets.menu.getTextureRegion("menuBoosterButtonBackground"));
        addChild(m_Back);

        // boosterNumber is one-based; m_Position ends up equal to position.
        int boosterNumber = position + 1;
        m_Position = boosterNumber - 1;

        // Pads the number to two digits: position 0 loads "buttonBooster01" and position 9 loads
        // "buttonBooster10".
        AVSprite icon = new AVSprite(Assets.menu.getTextureRegion("buttonBooster" + (boosterNumber > 9 ? "" : "0") + boosterNumber));
        addChild(icon);
        icon.setScale(0.88f);

        icon.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - icon.getWidth() / 2, m_Back.getY() + m_Back.getHeight() - icon.getHeight());

        if (Settings.boosterAmount[boosterNumber-1]>0) {

            m_AmountTxt = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont, "" + Settings.boosterAmount[boosterNumber-1]);
            m_AmountTxt.setTint(GameColors.ORANGE);
            addChild(m_AmountTxt);
            m_AmountTxt.setScale(0.6f, 0.6f);
            m_AmountTxt.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_AmountTxt.getWidth() / 2, m_Back.getY() + 10);

            // Only the owned-count label is refreshed each frame; the cost label stays fixed.
            m_Update = true;

        } else {

            AVSprite costIcon = new AVSprite(Assets.menu.getTextureRegion("gemglow"));
            addChild(costIcon);
            costIcon.setPosition(m_Back.getX() + 14, m_Back.getY() + 8);

            m_AmountTxt = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont, "" + GameEconomy.boosterCost[boosterNumber-1]);
            m_AmountTxt.setTint(GameColors.BLUE);
            addChild(m_AmountTxt);
            m_AmountTxt.setScale(0.6f, 0.6f);
            // The cost text is shifted right by half the gem icon's width to leave room for the
            // icon on its left.
            m_AmountTxt.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_AmountTxt.getWidth() / 2 + costIcon.getWidth() / 2, m_Back.getY() + 10);

        }

    }

    @Override
    public void sendTouchInfo(float tX, float tY) {

    }

    @Override
    public void onPress(float tX, float tY) {

    }

    @Override
    public void onTouchUp(float tX, float tY) {

    }

    @Override
    public void onRelease(float tX, float tY) {

    }

    public void update(float deltaTime) {

        if(m_Update) {

            // An enabled booster is shown as already used up
            if (!GridUtility.boostEnabled(GameUtility.getBoosterFromPosition(m_Position))) {
                // Example: with 3 owned, this shows 3 when the booster is not enabled and 2 when
                // it is.
                m_AmountTxt.setText("" + Settings.boosterAmount[m_Position]);
            } else {
                m_AmountTxt.setText("" + (Settings.boosterAmount[m_Position] - 1));
            }

        }

    }

    /**
     * The size ignores the icon and labels, so children that extend past the background don't
     * count.
     */
    @Override
    public float getWidth() {
        return m_Back.getWidth();
    }

    @Override
    public float getHeight() {
        return m_Back.getHeight();
    }
}
