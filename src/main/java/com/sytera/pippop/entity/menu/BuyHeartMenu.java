/*
 * A heart-shop menu that lets the player spend 5 units of Settings.money for 5 hearts
 * (Settings.energy), or ask Facebook friends for hearts. The constructor lays out every sprite
 * relative to m_Back, and the layout depends on whether energy is already at least 5. Each frame,
 * update calls updateTime, which refreshes the refill countdown while energy is below 5. Once
 * energy reaches 5, it hides the countdown and animates the side hearts in. Both buttons become
 * touchable only in finishedEntry and stop being touchable in startExit.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.core.AnalyticsControl;
import com.sytera.facebook.FacebookUser;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.entity.PipButtonWide;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.transitions.MoveTransition;
import com.sytera.scene.transitions.TintTransition;
import com.sytera.translations.AVTranslation;

public class BuyHeartMenu extends PipMenu {

    /**
     * Created lazily by showOtherHearts. While m_HeartLeft is null, updateTime knows the side
     * hearts have not appeared yet, which keeps their fade-in to a single run.
     */
    private AVSprite m_HeartLeft, m_HeartRight;
    private final AVSprite m_HeartCenter;
    private PipButtonWide m_AskBtn, m_BuyBtn;
    /**
     * The countdown bubble and its text exist only if energy was below 5 when the menu was built;
     * otherwise both stay null.
     */
    private AVSprite m_Bubble;
    private AVTextObject m_TimeTxt;

    @Override
    public Menu getReturnMenu() {
        return m_ParentScreen;
    }

    public BuyHeartMenu(final GameScreen screen, float yPos, float maxY, final AVGame game, Menu prevMenu, final AnalyticsControl analytics) {
        super(screen, yPos, maxY, prevMenu);

        addTitle("HEART SHOP");
        addSubTitle("buy hearts", null);

        m_HeartCenter = new AVSprite(Assets.menu.getTextureRegion("iconLives"));
        m_HeartCenter.setScale(0.6f, 0.6f);
        addChild(m_HeartCenter);
        // The center heart starts 150 units left of centre to leave room for the countdown bubble
        // on its right.
        m_HeartCenter.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_HeartCenter.getWidth() / 2 - 150, m_Back.getY() + 330);

        System.out.println(m_HeartCenter.getY());


        // With 5 or more hearts there is no countdown, so the side hearts appear at once without
        // fading and the center heart moves back to the exact centre.
        if (Settings.energy >= 5) {
            showOtherHearts(false);
            m_HeartCenter.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_HeartCenter.getWidth() / 2, m_Back.getY() + 330);
        }

        m_AskBtn = new PipButtonWide("ask friends", GameColors.FACEBOOK_BLUE, 0.8f) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);

                // The loop stops at the first friend whose id differs from the player's own. If
                // the list holds only the player, or is empty, the invite dialog opens instead of
                // the request menu. When not logged in, login starts and the sign-in menu opens.
                if (game.getBase().getFacebookManager().isLoggedIn()) {

                    FacebookUser[] scores = game.getBase().getFacebookManager().getFriends();
                    boolean containsOthers = false;
                    final String myID = game.getBase().getFacebookManager().getUserId();

                    for (int i = 0; i < scores.length && !containsOthers; i++) {
                        if (!scores[i].id.equals(myID)) {
                            containsOthers = true;
                        }
                    }

                    if (containsOthers) {
                        m_Screen.changeToMenu(Menu.REQUEST_HEARTS);
                    } else {
                        game.getBase().getFacebookManager().inviteFriends(AVTranslation.getTranslation("invite f title"), AVTranslation.getTranslation("invite f message"));
                    }
                } else {
                    game.getBase().getFacebookManager().login();
                    m_Screen.changeToMenu(Menu.SIGN_IN);
                }
            }
        };
        addChild(m_AskBtn);
        m_AskBtn.setScale(1.3f, 1.3f);
        m_AskBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_AskBtn.getWidth() / 2, m_Back.getY() + 120);


        m_BuyBtn = new PipButtonWide(GameColors.LIGHT_GREY) {
            @Override
            public void onClick(float tX, float tY) {
                // The price and the amount are both 5, and the same 5 appears in the labels built
                // below. For example, money 7 and energy 3 become money 2 and energy 8, and the
                // result is saved. Energy has no upper cap here. When money is short, the failure
                // is tracked and the player is sent to the gem shop.
                if (Settings.money >= 5) {
                    analytics.trackEvent("buy hearts success","","", 0L);
                    Settings.money -= 5;
                    Settings.energy += 5;
                    Settings.save();
                } else {
                    analytics.trackEvent("buy hearts failed","","", 0L);
                    screen.changeToMenu(Menu.BUY_GEMS);
                }
            }
        };
        addChild(m_BuyBtn);
        m_BuyBtn.setScale(1.3f, 1.3f);
        m_BuyBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_BuyBtn.getWidth() / 2, m_AskBtn.getY() + m_AskBtn.getHeight() + 20);

        AVSprite buttonHeart = new AVSprite(Assets.menu.getTextureRegion("iconLives"));
        buttonHeart.setScale(0.17f, 0.17f);
        m_BuyBtn.addChild(buttonHeart);
        // Child offsets use half the button's width and height. This puts the small heart 75 units
        // in from the button's left edge, while the buy sprite below sits 80 units in from the
        // right edge.
        buttonHeart.setPosition(-m_BuyBtn.getWidth() / 2 + 75, -m_BuyBtn.getHeight() / 2 + 10);

        AVTextObject xHearts = new AVTextObject(Assets.font, AVTranslation.getTranslation("x hearts", new String[]{"5"}));
        xHearts.setScale(0.5f, 0.5f);
        m_BuyBtn.addChild(xHearts);
        xHearts.setPosition(buttonHeart.getX() + buttonHeart.getWidth() + 15, buttonHeart.getY() + 50);

        AVSprite buy = new AVSprite(Assets.menu.getTextureRegion("menuButtonBuy"));
        m_BuyBtn.addChild(buy);
        buy.setScale(0.65f);
        buy.setTint(GameColors.PINK);
        buy.setPosition(m_BuyBtn.getWidth() / 2 - buy.getWidth() - 80, -buy.getHeight() / 2);

        AVTextObject buyTxt = new AVTextObject(Assets.font, AVTranslation.getTranslation("BUY"));
        m_BuyBtn.addChild(buyTxt);
        buyTxt.setScale(0.5f, 0.5f);
        buyTxt.setPosition(buy.getX() + buy.getWidth() / 2 - buyTxt.getWidth() / 2, buy.getY() + buy.getHeight() / 2 - buyTxt.getHeight() / 2);

        // Shrink long translations so the label fits on the buy button
        if (buyTxt.getWidth() > 95) {
            // wid is the text width at scale 1, so a scale of 95/wid makes the final width exactly
            // 95. For example, a width of 120 at scale 0.5 gives wid 240 and a new scale of about
            // 0.396. The label is then re-centred on the buy sprite.
            float wid = buyTxt.getWidth() / buyTxt.scaleX;
            buyTxt.setScale(95 / wid, 95 / wid);
            buyTxt.setPosition(buy.getX() + buy.getWidth() / 2 - buyTxt.getWidth() / 2, buy.getY() + buy.getHeight() / 2 - buyTxt.getHeight() / 2);
        }

        AVSprite gem = new AVSprite(Assets.menu.getTextureRegion("iconCurrency"));
        m_BuyBtn.addChild(gem);
        gem.setScale(0.35f);
        gem.setPosition(xHearts.getX() - 5, buttonHeart.getY() + 12);

        AVTextObject costTxt = new AVTextObject(Assets.font, "5");
        m_BuyBtn.addChild(costTxt);
        costTxt.setTint(GameColors.BLUE);
        costTxt.setScale(0.5f, 0.5f);
        costTxt.setPosition(gem.getX() + gem.getWidth() + 5, gem.getY() + gem.getHeight() / 2 - costTxt.getHeight() / 2);

        // The bubble sits to the right of the left-shifted center heart. updateTime is called
        // right away because centring the text inside the bubble needs its measured width.
        if (Settings.energy < 5) {
            m_Bubble = new AVSprite(Assets.menu.getTextureRegion("heart bubble"));
            addChild(m_Bubble);
            m_Bubble.setPosition(m_HeartCenter.getX() + m_HeartCenter.getWidth() + 40, m_HeartCenter.getY() + m_HeartCenter.getHeight() - m_Bubble.getHeight() - 80);
            m_TimeTxt = new AVTextObject(Assets.font, GameUtility.getTimeUntilEnergy());
            m_TimeTxt.setScale(0.8f, 0.8f);
            updateTime();
            m_TimeTxt.setTint(GameColors.RED);
            addChild(m_TimeTxt);
        }

    }

    /**
     * The null check means the side hearts are built once and later calls do nothing. When fade is
     * true, they go from transparent to opaque over 1 second.
     */
    private void showOtherHearts(boolean fade) {
        if (m_HeartLeft == null) {
            m_HeartLeft = new AVSprite(Assets.menu.getTextureRegion("iconLives"));
            m_HeartLeft.setScale(0.35f, 0.35f);
            m_HeartLeft.setRotation(15);
            addChild(m_HeartLeft);
            m_HeartLeft.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_HeartLeft.getWidth() - 120, m_HeartCenter.getY() + 60);

            m_HeartRight = new AVSprite(Assets.menu.getTextureRegion("iconLives"));
            m_HeartRight.setScale(0.35f, 0.35f);
            m_HeartRight.setRotation(-15);
            addChild(m_HeartRight);
            m_HeartRight.setPosition(m_Back.getX() + m_Back.getWidth() / 2 + 125, m_HeartCenter.getY() + 100);

            if (fade) {
                // Alpha is zeroed before the transitions are queued so the hearts stay invisible
                // until the tint transitions begin.
                m_HeartLeft.setAlpha(0);
                m_HeartRight.setAlpha(0);

                TintTransition tt = new TintTransition(m_HeartLeft);
                tt.setStartTint(1, 1, 1, 0);
                tt.setEndTint(1, 1, 1, 1);
                tt.setDuration(1);
                AVScreen.addTransition(tt);

                TintTransition tt1 = new TintTransition(m_HeartRight);
                tt1.setStartTint(1, 1, 1, 0);
                tt1.setEndTint(1, 1, 1, 1);
                tt1.setDuration(1);
                AVScreen.addTransition(tt1);
            }
        }
    }

    private void updateTime() {
        if (Settings.energy < 5) {
            // The text is re-centred on every call because its width changes as the countdown
            // string changes.
            m_TimeTxt.setText(GameUtility.getTimeUntilEnergy());
            m_TimeTxt.setPosition(m_Bubble.getX() + m_Bubble.getWidth() / 2 - m_TimeTxt.getWidth() / 2, m_Bubble.getY() + 15);
        } else if (m_Bubble != null) {
            m_Bubble.visible = false;
            m_TimeTxt.visible = false;
            if (m_HeartLeft == null) {
                showOtherHearts(true);
                MoveTransition mt = new MoveTransition(m_HeartCenter);
                mt.setEnd(m_Back.getX() + m_Back.getWidth() / 2 - m_HeartCenter.getWidth() / 2, m_Back.getY() + 330);
                mt.setDuration(0.5f);
                AVScreen.addTransition(mt);
            }
        }
    }

    @Override
    public void finishedEntry() {
        super.finishedEntry();
        m_Screen.sendScreenView("buy hearts");
        // The buttons are registered only after the entry animation ends and are removed when exit
        // starts, so touches during either animation reach neither button.
        AVScreen.addTouchable(m_AskBtn);
        AVScreen.addTouchable(m_BuyBtn);
    }

    @Override
    public void startExit() {
        super.startExit();
        AVScreen.removeTouchable(m_AskBtn);
        AVScreen.removeTouchable(m_BuyBtn);
    }

    @Override
    public void update(float deltaTime, GameScreen gameScreen) {
        // deltaTime is unused, since the countdown text comes from GameUtility and the hearts come
        // from Settings.
        updateTime();
    }
}
