/*
 * Shows a friend picker for heart requests. Each Facebook friend other than the signed-in user
 * becomes a selectable slot in a vertical scroll framed by two mask sprites, with an All toggle
 * and a Send button. Send joins the selected slots' user ids with commas and passes them to
 * FacebookInterface.sendRequest. update dims Send when nothing is selected and shows the All tick
 * when everything is. The close button opens the buy-hearts menu, while getReturnMenu reports the
 * menu passed as parentMenu.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.facebook.FacebookInterface;
import com.sytera.facebook.FacebookUser;
import com.sytera.math.Rectangle;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.entity.PipButtonNarrow;
import com.sytera.pippop.entity.menu.components.RequestSlot;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.scroll.AVVerticalScroll;
import com.sytera.scene.text.AVTextObject;
import com.sytera.translations.AVTranslation;

import java.util.ArrayList;
import java.util.List;

public class RequestMenu extends PipMenu {

    /**
     * Visible only while every slot is selected; update sets it.
     */
    private final AVSprite m_Tick;
    private FacebookInterface m_Facebook;
    /**
     * Holds one slot per listed friend except the user, in getFriends order.
     */
    private List<RequestSlot> m_Slots;
    private final ScaleButton m_AllBtn;
    private Entity m_CoverLayer;
    private Entity m_ScrollLayer;
    private AVVerticalScroll m_Scroll;
    private PipButtonNarrow m_SendBtn;

    @Override
    public Menu getReturnMenu() {
        return m_ParentScreen;
    }

    public RequestMenu(GameScreen screen, final float yPos, final float maxY, FacebookInterface facebook, Menu parentMenu) {
        // BUY_HEARTS is fixed as the close target here and captured by the close button.
        super(screen, yPos, maxY, Menu.BUY_HEARTS);

        // This replaces the BUY_HEARTS value the super constructor stored, so getReturnMenu and
        // the close button point to different menus.
        m_ParentScreen = parentMenu;
        m_Facebook = facebook;

        m_Slots = new ArrayList<RequestSlot>();

        m_CoverLayer = new Entity();
        m_ScrollLayer = new Entity();

        // The scroll layer goes into m_Middle before the cover layer and the mask sprites, so it
        // comes earlier in that child order.
        addChild(m_ScrollLayer);
        addChild(m_CoverLayer);

        AVSprite top = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleMaskTop"));
        addChild(top);
        top.setPosition(m_Back.getX(), m_Back.getY() + m_Back.getHeight() - top.getHeight());

        AVSprite base = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleMaskBottom"));
        addChild(base);
        base.setPosition(m_Back.getX(), m_Back.getY());
        addTitle("request hearts");

        addSubTitle("select friends", null);

        // A null friend list is treated as empty, which gives an empty scroll with no slots.
        FacebookUser[] friends = m_Facebook.getFriends();
        if (friends == null) {
            friends = new FacebookUser[0];
        }

        // This is the vertical gap between the bottom of the top mask and the top of the bottom
        // mask.
        float collisionHeight = top.getY() - (base.getY() + base.getHeight());

        // The scroll range is the list length beyond the first slot less the visible gap, floored
        // at 0. For example, 5 friends and a gap of 400 give 4 × 129 − 400 = 116.
        int scrollHeight = (int) ((friends.length - 1) * 129 - collisionHeight);
        if (scrollHeight < 0) {
            scrollHeight = 0;
        }

        // The touch area spans the bubble's width centred on x 0 and runs collisionHeight downward
        // from the scroll's origin, which is placed at the top mask's y.
        m_Scroll = new AVVerticalScroll(scrollHeight, new Rectangle(-m_Back.getWidth() / 2, -collisionHeight, m_Back.getWidth(), collisionHeight));
        m_ScrollLayer.addChild(m_Scroll);

        int pos = 0;
        for (int i = 0; i < friends.length; i++) {
            // The user's own id is skipped. pos counts only added slots, so skipping leaves no
            // gap, while i still passes the friend's original index.
            String myID = facebook.getUserId();

            if (!friends[i].id.equals(myID)) {
                RequestSlot sb = new RequestSlot(friends[i], i);
                m_Slots.add(sb);
                m_Scroll.addChild(sb);

                // Slots stack downward from the scroll origin, with the first one's top at 0 and
                // its bottom at minus one slot height.
                sb.setPosition(-sb.getWidth() / 2, -((pos + 1) * sb.getHeight()));
                pos++;
            }
        }

        // The scroll is updated from construction onward, not only after entry, and stops being
        // updated in startExit.
        AVScreen.addUpdateable(m_Scroll);

        m_Scroll.setPosition(m_Back.getX() + m_Back.getWidth() / 2, top.getY());

        m_AllBtn = new ScaleButton(Assets.menu.getTextureRegion("menuButtonNarrow"), 15) {

            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                int amountSelected = getAmountSelected();

                // Selects every slot unless all are already selected, in which case it clears
                // them. For example, 3 of 5 selected becomes 5, and 5 of 5 becomes 0.
                boolean setSelected = amountSelected != m_Slots.size();

                for (int i = 0; i < m_Slots.size(); i++) {
                    m_Slots.get(i).setSelected(setSelected);
                }
            }
        };

        m_AllBtn.setTint(GameColors.RED);

        // All goes left of centre and Send goes right, each 10 from the middle and 85 above the
        // bubble's bottom.
        m_AllBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_AllBtn.getWidth() - 10, m_Back.getY() + 85);
        addChild(m_AllBtn);

        AVTextObject allTxt = new AVTextObject(Assets.font, AVTranslation.getTranslation("all"));
        allTxt.setPosition(-m_AllBtn.getWidth() / 2 + 20, -allTxt.getHeight() / 2);
        m_AllBtn.addChild(allTxt);

        AVSprite circ = new AVSprite(Assets.menu.getTextureRegion("menuButtonRound"));
        m_AllBtn.addChild(circ);

        circ.setScale(0.45f);

        // The circle is scaled before placement, so its width and height here are the scaled ones;
        // it sits 10 in from the button's right edge.
        circ.setPosition(m_AllBtn.getWidth() / 2 - circ.getWidth() - 10, -circ.getHeight() / 2);

        m_Tick = new AVSprite(Assets.menu.getTextureRegion("iconSendAllTick"));
        m_AllBtn.addChild(m_Tick);

        m_Tick.setPosition(circ.getX() + circ.getWidth() / 2 - m_Tick.getWidth() / 2, circ.getY() + circ.getHeight() / 2 - m_Tick.getHeight() / 2);

        m_SendBtn = new PipButtonNarrow("send", GameColors.FACEBOOK_BLUE, 1f) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);

                // comma-separated ids of the selected friends
                String toUse = "";
                // Ids are joined in slot order, with a comma only between entries; no selection
                // gives an empty string.
                for (int i = 0; i < m_Slots.size(); i++) {
                    if (m_Slots.get(i).isSelected()) {
                        if (!toUse.isEmpty())
                            toUse += ",";
                        toUse += m_Slots.get(i).getUserId();
                    }
                }

                m_Facebook.sendRequest(AVTranslation.getTranslation("request message"), "me/objects/YOUR_OBJECT_ID:heart", toUse);
            }
        };

        m_SendBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 + 10, m_Back.getY() + 85);
        addChild(m_SendBtn);

    }

    @Override
    public void finishedEntry() {
        super.finishedEntry();

        // The screen view is reported only once the entry animation has finished.
        m_Screen.sendScreenView("request hearts");
        AVScreen.addTouchable(m_SendBtn);
        AVScreen.addTouchable(m_AllBtn);
        AVScreen.addTouchable(m_Scroll);
    }

    @Override
    public void startExit() {
        super.startExit();
        AVScreen.removeTouchable(m_SendBtn);
        AVScreen.removeTouchable(m_AllBtn);
        AVScreen.removeTouchable(m_Scroll);
        // The scroll is also dropped from the updateables here, matching its registration in the
        // constructor.
        AVScreen.removeUpdateable(m_Scroll);
    }

    private int getAmountSelected() {
        int amountSelected = 0;
        for (int i = 0; i < m_Slots.size(); i++) {
            if (m_Slots.get(i).isSelected()) {
                amountSelected++;
            }
        }
        return amountSelected;
    }

    @Override
    public void update(float deltaTime, GameScreen screen) {
        // Send is dimmed to 0.3 alpha only; it stays touchable.
        int amountSelected = getAmountSelected();

        if (amountSelected == 0)
            m_SendBtn.setAlpha(0.3f);
        else
            m_SendBtn.setAlpha(1f);
        // With no slots, 0 equals 0, so the tick is shown.
        m_Tick.visible = amountSelected == m_Slots.size();
    }

}
