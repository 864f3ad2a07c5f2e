/*
 * Shows one capsule prize at a time with left and right arrows to page through every value of
 * CapsuleReward.Prize. The static s_StartIndex is the page and is shared by the arrow handlers,
 * setContent and update; because it is static, the menu reopens on the last page viewed.
 * setContent clamps the index and rebuilds the prize image, title, page counter, description and
 * count bubble. update dims an arrow at either end. The arrows only take touches between
 * finishedEntry and startExit.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.CapsuleReward;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.text.AVText;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.text.AVWrappingTextObject;
import com.sytera.texture.AVTextureRegion;
import com.sytera.translations.AVTranslation;

public class InspectPrizeMenu extends PipMenu
{
    /**
     * Index into CapsuleReward.Prize.values(), Settings.unlockedCapsule, Settings.inspectedCapsule
     * and CapsuleReward.names. The arrows change it and setContent clamps it.
     */
    public static int s_StartIndex = 0;

    /**
     * The prize image currently shown. It is replaced, not reused, on every page change.
     */
    private AVSprite m_Content;
    private ScaleButton m_LeftBtn, m_RightBtn;
    private AVTextObject m_PageText;
    private AVWrappingTextObject m_Description;
    private AVSprite m_AmountBubble;
    private AVTextObject m_AmountTxt;


    @Override
    public Menu getReturnMenu()
    {
        return Menu.INSPECT_CAPSULE_PRIZE;
    }

    /**
     * Every view built here must exist before the closing setContent call, because setContent
     * repositions the page text, description, bubble and count.
     */
    public InspectPrizeMenu(GameScreen screen, float yPos, float maxY)
    {
        super(screen, yPos, maxY, Menu.CAPSULE_REWARDS);


        Assets.inCapsuleArea = true;

        Assets.testLoadCapsule();

        addTitle(Settings.unlockedCapsule[s_StartIndex] > 0 ? CapsuleReward.names[s_StartIndex] : "???");

        AVTextureRegion region = Assets.pieces.getTextureRegion("menuButtonNext");

        // Both arrows change the index first and leave range checks to setContent, so pressing
        // left on page 0 gives -1, which is clamped back to 0.
        m_LeftBtn = new ScaleButton(region, 15)
        {
            @Override
            public void onClick(float tX, float tY)
            {
                super.onClick(tX, tY);
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                s_StartIndex--;
                InspectPrizeMenu.this.setContent();
            }
        };

        m_RightBtn = new ScaleButton(region, 15)
        {
            @Override
            public void onClick(float tX, float tY)
            {
                super.onClick(tX, tY);
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                s_StartIndex++;
                InspectPrizeMenu.this.setContent();
            }
        };

        addChild(m_LeftBtn);
        addChild(m_RightBtn);

        // mirror the "next" arrow so it points the other way
        m_RightBtn.setScale(-1, 1);

        // Arrows sit 280 units either side of the panel's horizontal centre, 100 above its bottom
        // edge.
        m_LeftBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - 280, m_Back.getY() + 100);
        m_RightBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 + 280, m_Back.getY() + 100);

        m_PageText = new AVTextObject(Assets.font, m_Screen + "/7");
        addChild(m_PageText);
        m_PageText.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_PageText.getWidth() / 2, m_LeftBtn.getY() + m_LeftBtn.getHeight() / 2 - m_PageText.getHeight() / 2);


        m_Description = new AVWrappingTextObject(Assets.font, "", 900);
        m_Description.setScale(0.5f, 0.5f);
        m_Description.setJustification(AVText.Justification.CENTER);
        m_Description.setLineSpacing(10);

        addChild(m_Description);

        m_AmountBubble = new AVSprite(Assets.menu.getTextureRegion("capsule bubble"));
        // The bubble is not added here; setContent adds it after the prize image so it draws on
        // top.
        m_AmountBubble.setPosition(m_Back.getX() + m_Back.getWidth() - m_AmountBubble.getWidth() - 20, m_Back.getY() + 350);


        m_AmountTxt = new AVTextObject(Assets.font, "" + Settings.unlockedCapsule[s_StartIndex]);
        addChild(m_AmountTxt);
        m_AmountTxt.setScale(0.75f, 0.75f);
        m_AmountTxt.setTint(GameColors.WHITE);
        // The count is centred on the bubble, then nudged 6 right and 2 up from the bubble's
        // bottom edge.
        m_AmountTxt.setPosition(m_AmountBubble.getX() + m_AmountBubble.getWidth() / 2 - m_AmountTxt.getWidth() / 2 + 6, m_AmountBubble.getY() + 2);


        setContent();

    }

    /**
     * Clamps the index to 0..count-1, swaps in the new prize image and refreshes every text and
     * layer for that prize.
     */
    private void setContent()
    {
        if (s_StartIndex < 0)
        {
            s_StartIndex = 0;
        } else if (s_StartIndex >= CapsuleReward.Prize.values().length)
        {
            s_StartIndex = CapsuleReward.Prize.values().length - 1;
        }

        // Removing the old image first keeps only one prize image in the child list.
        if (m_Content != null)
        {
            removeChild(m_Content);
        }

        // Shown one-based, so index 2 with seven prizes reads "3/7".
        m_PageText.setText(s_StartIndex + 1 + "/" + CapsuleReward.Prize.values().length);
        m_PageText.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_PageText.getWidth() / 2, m_LeftBtn.getY() + m_LeftBtn.getHeight() / 2 - m_PageText.getHeight() / 2);

        // The image is centred on the panel, 35 above its midpoint. The size used for centring is
        // read after the 1.5 scale is set.
        m_Content = new AVSprite(CapsuleReward.getPrizeImage(CapsuleReward.Prize.values()[s_StartIndex]));
        m_Content.setScale(1.5f, 1.5f);
        m_Content.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_Content.getWidth() / 2, m_Back.getY() + m_Back.getHeight() / 2 - m_Content.getHeight() / 2 + 35);


        addChild(m_Content);

        // locked prizes are shown as a dark silhouette without a count
        if (Settings.unlockedCapsule[s_StartIndex] == 0)
        {
            m_Content.setTint(0, 0, 0, 0.5f);
            m_AmountTxt.visible = false;
            m_AmountBubble.visible = false;
        } else
        {
            m_AmountTxt.visible = true;
            m_AmountBubble.visible = true;
            // Viewing an unlocked prize records it as inspected in Settings. Locked prizes are
            // never marked.
            Settings.inspectedCapsule[s_StartIndex] = true;
        }

        // Description keys are one-based: index 0 looks up "pod1".
        m_Description.setText(AVTranslation.getTranslation("pod" + (s_StartIndex + 1)));
        // Placed 10 units below the title, centred on the panel.
        m_Description.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_Description.getWidth() / 2, m_Title.getY() - m_Description.getHeight() - 10);

        setTitle(Settings.unlockedCapsule[s_StartIndex] > 0 ? CapsuleReward.names[s_StartIndex] : "???");

        m_AmountTxt.setText("" + Settings.unlockedCapsule[s_StartIndex]);
        m_AmountTxt.setPosition(m_AmountBubble.getX() + m_AmountBubble.getWidth() / 2 - m_AmountTxt.getWidth() / 2 + 6, m_AmountBubble.getY() + 2);


        // re-add so the bubble and count are drawn above the prize image
        removeChild(m_AmountBubble);
        addChild(m_AmountBubble);

        removeChild(m_AmountTxt);
        addChild(m_AmountTxt);


    }

    @Override
    public void finishedEntry()
    {
        super.finishedEntry();
        AVScreen.addTouchable(m_LeftBtn);
        AVScreen.addTouchable(m_RightBtn);
    }

    @Override
    public void startExit()
    {
        super.startExit();
        AVScreen.removeTouchable(m_LeftBtn);
        AVScreen.removeTouchable(m_RightBtn);
    }

    /**
     * The arrow at either end of the range drops to 0.3 alpha. It stays clickable, and setContent
     * clamps any step past the end.
     */
    @Override
    public void update(float deltaTime, GameScreen gameScreen)
    {
        if (s_StartIndex == 0)
        {
            m_LeftBtn.setAlpha(0.3f);
        } else
        {
            m_LeftBtn.setAlpha(1);
        }
        if (s_StartIndex == CapsuleReward.Prize.values().length - 1)
        {
            m_RightBtn.setAlpha(0.3f);
        } else
        {
            m_RightBtn.setAlpha(1);
        }
    }
}
