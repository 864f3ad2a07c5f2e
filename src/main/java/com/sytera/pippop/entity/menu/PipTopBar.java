/*
 * Builds and runs a top status bar for the menu: a shelf showing gem, energy and level figures,
 * plus round messages and settings buttons and a wide capsule button that grow and shrink in
 * place. The constructor lays everything out relative to the shelf sprite. enter and leave slide
 * the shelf group and set two flags, and update must be called every frame so that, once the slide
 * has finished, the shown gem and energy figures count up toward the values in Settings. Each
 * show/hide pair guards itself with a flag, adds or removes the button's touchable and runs a 0.4
 * s scale transition on the button's holder entity. Every tap plays a press sound and calls
 * changeToMenu on the GameScreen.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.math.AVMathFunctions;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.Boosters;
import com.sytera.pippop.engine.GameEconomy;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.engine.GridUtility;
import com.sytera.pippop.engine.network.ServerManager;
import com.sytera.pippop.entity.menu.components.TopLevelBar;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.buttons.SpriteButton;
import com.sytera.scene.text.AVGlowTextObject;
import com.sytera.scene.text.AVText;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.text.AVWrappingTextObject;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.MoveTransition;
import com.sytera.scene.transitions.ScaleTransition;
import com.sytera.scene.transitions.TintTransition;
import com.sytera.scene.transitions.eases.BounceEase;
import com.sytera.scene.transitions.eases.Ease;
import com.sytera.texture.AVTextureRegion;
import com.sytera.translations.AVTranslation;

public class PipTopBar extends Entity {

    /**
     * Screen whose changeToMenu every button tap here calls.
     */
    private final GameScreen m_Screen;
    /**
     * Holds the shelf, the three displays and their texts, so enter and leave slide them as one
     * group. The button holders are added directly to this entity and do not move with it.
     */
    private final Entity m_Top;
    private final AVSprite m_Back;
    private final SpriteButton m_Back2;
    private final SpriteButton m_Back1;

    private TopLevelBar m_Back3;
    /**
     * Gem figure currently drawn. updateInfo steps it toward Settings.money, and m_ToMoneyChange
     * counts down the seconds to the next step. That countdown starts at 0, so the first frame
     * with a gap steps at once.
     */
    private int m_DisplayMoney;
    private AVGlowTextObject m_GemTxt;
    private AVGlowTextObject m_LevelTxt;
    /**
     * Energy figure currently drawn. It works like m_DisplayMoney, with m_ToEnergyChange as its
     * countdown.
     */
    private int m_DisplayEnergy;
    private AVGlowTextObject m_EnergyTxt;
    private ScaleButton m_InfoBtn;
    private final Entity m_InfoBtnHold;
    private final Entity m_SettingsBtnHold;
    private final AVSprite m_Info;
    private ScaleButton m_SettingsBtn;
    private ScaleButton m_CapsuleBtn;
    private final Entity m_CapsuleBtnHold;
    /**
     * m_FullyOnScreen is true only from the end of the enter slide until leave is called, and
     * counting runs only then. m_OnScreen is true from the start of enter until the leave slide
     * ends, and update does nothing outside that span.
     */
    private boolean m_FullyOnScreen;
    private boolean m_OnScreen;
    private float m_ToMoneyChange;
    private float m_ToEnergyChange;
    /**
     * The show/hide methods check and flip these flags, so repeated calls add no extra touchables
     * or transitions.
     */
    private boolean m_ShowingSettings = false;
    private boolean m_ShowingInfo = false;
    /**
     * True while a message pulse cycle is running, so notifyMenuChanged cannot start a second
     * chain. m_PlayedMessage keeps the new-mail sound to one play per instance.
     */
    private boolean m_ShowingMessageAlert = false;
    private boolean m_PlayedMessage = false;
    private boolean m_ShowingCapsule = false;

    public PipTopBar(final GameScreen screen) {

        m_Screen = screen;
        m_Top = new Entity();
        addChild(m_Top);

        m_Back = new AVSprite(Assets.menu.getTextureRegion("menuStatusShelf"));
        m_Back.setTint(GameColors.DARK_GREY);
        m_Top.addChild(m_Back);

        m_Back2 = new SpriteButton(Assets.menu.getTextureRegion("menuGemDisplay")) {
            @Override
            public void onClick(float tX, float tY) {
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                screen.changeToMenu(PipMenu.Menu.BUY_GEMS);
            }
        };
        // Registering the display buttons with the screen's touch handling lets taps reach their
        // onClick.
        AVScreen.addTouchable(m_Back2);
        m_Top.addChild(m_Back2);
        m_Back1 = new SpriteButton(Assets.menu.getTextureRegion("menuLivesDisplay")) {
            @Override
            public void onClick(float tX, float tY) {
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                screen.changeToMenu(PipMenu.Menu.BUY_HEARTS);
            }
        };
        AVScreen.addTouchable(m_Back1);
        m_Top.addChild(m_Back1);
        m_Back3 = new TopLevelBar();
        m_Top.addChild(m_Back3);

        // The gem display is centred on the shelf. The lives display sits 15 units to its left and
        // the level bar 15 units to its right, all on the same y.
        m_Back2.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_Back2.getWidth() / 2, m_Back.getY()
                + m_Back.getHeight() / 2 - m_Back2.getHeight() / 2);
        m_Back1.setPosition(m_Back2.getX() - m_Back1.getWidth() - 15, m_Back2.getY());
        m_Back3.setPosition(m_Back2.getX() + m_Back2.getWidth() + 15, m_Back2.getY());

        // Starting the shown value equal to the real one means no count-up runs on first display.
        m_DisplayMoney = Settings.money;
        m_GemTxt = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont, AVMathFunctions.commaCoder(Settings.money));
        m_Top.addChild(m_GemTxt);
        m_GemTxt.setTint(GameColors.BLUE);
        // Above 1000 gems the text is drawn at 0.5 instead of 0.6 so longer numbers fit.
        // updateInfo repeats this test against the counted value.
        if (Settings.money > 1000) {
            m_GemTxt.setScale(.5f, .5f);
        } else {
            m_GemTxt.setScale(.6f, .6f);
        }
        // The scale is set before this line, so getWidth gives the final size. The text is centred
        // on the gem display, then nudged 8 units along x and 2 along y. The other two texts use
        // the same offsets.
        m_GemTxt.setPosition(m_Back2.getX() + m_Back2.getWidth() / 2 - m_GemTxt.getWidth() / 2 + 8, m_Back2.getY() + m_Back2.getHeight()
                / 2 - m_GemTxt.getHeight() / 2 - 2);

        // Level 101 and above shows the translated "max" string instead of a number.
        m_LevelTxt = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont, Settings.level >= 101 ? AVTranslation
                .getTranslation("max")
                : "" + Settings.level);
        m_LevelTxt.setTint(GameColors.ORANGE);
        m_Top.addChild(m_LevelTxt);
        m_LevelTxt.setScale(.6f, .6f);
        m_LevelTxt.setPosition(m_Back3.getX() + m_Back3.getWidth() / 2 - m_LevelTxt.getWidth() / 2 + 8, m_Back3.getY()
                + m_Back3.getHeight() / 2 - m_LevelTxt.getHeight() / 2 - 2);

        m_DisplayEnergy = Settings.energy;

        m_EnergyTxt = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont, "" + Settings.energy);
        m_EnergyTxt.setTint(GameColors.RED);
        m_Top.addChild(m_EnergyTxt);
        m_EnergyTxt.setScale(.6f, .6f);
        m_EnergyTxt.setPosition(m_Back1.getX() + m_Back1.getWidth() / 2 - m_EnergyTxt.getWidth() / 2 + 8, m_Back1.getY()
                + m_Back1.getHeight() / 2 - m_EnergyTxt.getHeight() / 2 - 2);

        // An x of minus half the shelf width puts the shelf's midpoint at the parent's x of zero.
        // The y is half the screen height minus the shelf height minus 10.
        setPosition(-(m_Back.getWidth() / 2), AVGame.getScreenHeight() / 2 - m_Back.getHeight() - 10);

        AVTextureRegion region = Assets.menu.getTextureRegion("menuButtonRound");
        m_InfoBtn = new ScaleButton(region, 15) {
            @Override
            public void onClick(float tX, float tY) {
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                m_Screen.changeToMenu(PipMenu.Menu.MESSAGES);

            }
        };
        // Each button sits in a holder at minus half its own size, so scaling the holder from 0
        // grows the button about its centre.
        m_InfoBtnHold = new Entity();
        m_SettingsBtnHold = new Entity();
        addChild(m_SettingsBtnHold);
        addChild(m_InfoBtnHold);

        m_InfoBtn.setTint(GameColors.DARK_GREY);
        m_InfoBtn.setScale(.4f, .4f);
        m_InfoBtn.setPosition(-m_InfoBtn.getWidth() / 2, -m_InfoBtn.getHeight() / 2);
        m_InfoBtnHold.addChild(m_InfoBtn);

        m_Info = new AVSprite(Assets.menu.getTextureRegion("iconMessages"));
        m_Info.setScale(2);
        m_Info.setPosition(-m_Info.getWidth() / 2, -m_Info.getHeight() / 2);

        m_InfoBtn.addChild(m_Info);

        m_SettingsBtn = new ScaleButton(region, 15) {
            @Override
            public void onClick(float tX, float tY) {
                // Taps act only while m_ShowingSettings is true. The info button's onClick has no
                // such check.
                if (m_ShowingSettings) {
                    AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                    m_Screen.changeToMenu(PipMenu.Menu.SETTINGS);
                }
            }
        };

        m_SettingsBtn.setTint(GameColors.DARK_GREY);
        m_SettingsBtn.setScale(.4f, .4f);
        m_SettingsBtn.setPosition(-m_SettingsBtn.getWidth() / 2, -m_SettingsBtn.getHeight() / 2);
        m_SettingsBtnHold.addChild(m_SettingsBtn);

        // The info holder sits at the shelf's left edge, inset by half a button width. The
        // settings holder sits at the right edge, inset the same way. Both are offset from the
        // shelf's y by half a button height plus 10.
        m_InfoBtnHold.setPosition(m_Back.getX() + m_InfoBtn.getWidth() / 2, m_Back.getY() - m_InfoBtn.getHeight() / 2 - 10);
        m_SettingsBtnHold.setPosition(m_Back.getX() + m_Back.getWidth() - m_SettingsBtn.getWidth() / 2, m_Back.getY()
                - m_SettingsBtn.getHeight() / 2 - 10);

        AVSprite settings = new AVSprite(Assets.menu.getTextureRegion("iconSettings"));
        settings.setScale(1.5f);
        settings.setPosition(-settings.getWidth() / 2, -settings.getHeight() / 2);

        m_SettingsBtn.addChild(settings);

        region = Assets.menu.getTextureRegion("menuButtonWide");
        m_CapsuleBtn = new ScaleButton(region, 15) {
            @Override
            public void onClick(float tX, float tY) {
                // The m_ShowingCapsule check makes taps do nothing once hideCapsuleBtn has run.
                if (m_ShowingCapsule) {
                    AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                    m_Screen.changeToMenu(PipMenu.Menu.CAPSULE);
                    unpress();
                }
            }
        };
        m_CapsuleBtnHold = new Entity();
        m_CapsuleBtnHold.addChild(m_CapsuleBtn);
        addChild(m_CapsuleBtnHold);
        // The capsule holder sits at the shelf's horizontal middle, 10 units off the shelf's y.
        // The button is placed at minus half its width and minus its full height, so the holder's
        // origin is the middle of one horizontal edge and scaling grows from there.
        m_CapsuleBtnHold.setPosition(m_Back.getX() + m_Back.getWidth() / 2, m_Back.getY() - 10);

        m_CapsuleBtn.setTint(GameColors.PINK);
        m_CapsuleBtn.setScale(.8f, .8f);
        m_CapsuleBtn.setPosition(-m_CapsuleBtn.getWidth() / 2, -m_CapsuleBtn.getHeight());

        // The capsule button starts at zero scale and stays invisible until showCapsuleBtn runs.
        m_CapsuleBtnHold.setScale(0, 0);

        m_FullyOnScreen = false;

        m_Top.setPosition(0, 0);

        setPosition(-(m_Back.getWidth() / 2), AVGame.getScreenHeight() / 2 - m_Back.getHeight() - 10);
        m_OnScreen = false;
        m_ShowingInfo = false;
        m_ShowingSettings = false;
        m_ShowingCapsule = false;
        // Called last so a pulse starts at once if unread messages already exist when the bar is
        // built.
        notifyMenuChanged();
    }

    /**
     * Takes the bar's own y (half screen height minus shelf height minus 10) and subtracts the
     * settings button height and another 10. For example, a screen 800 high, a 100-high shelf and
     * a 60-high button give 400 - 100 - 10 - 60 - 10 = 220.
     */
    public float getMenuMax() {
        return (AVGame.getScreenHeight() / 2 - m_Back.getHeight() - 10) - m_SettingsBtn.getHeight() - 10;
    }

    /**
     * While Settings.unreadMessages is true, the message icon is tinted white to yellow over 1 s,
     * then yellow to white over 1 s. The chain then calls this method again, so the pulse repeats
     * every 2 s until the flag in Settings turns false. After that the current cycle finishes and
     * no new one starts.
     */
    public void notifyMenuChanged() {
        if (Settings.unreadMessages && !m_ShowingMessageAlert) {
            m_ShowingMessageAlert = true;

            TintTransition tt = new TintTransition(m_Info);
            tt.setStartTint(GameColors.WHITE);
            tt.setEndTint(GameColors.YELLOW);
            tt.setDuration(1);
            tt.setOnComplete(new DelayedCode() {

                @Override
                public void codeToRun() {
                    TintTransition tt = new TintTransition(m_Info);
                    tt.setStartTint(GameColors.YELLOW);
                    tt.setEndTint(GameColors.WHITE);
                    tt.setDuration(1);
                    tt.setOnComplete(new DelayedCode() {

                        @Override
                        public void codeToRun() {
                            // The guard flag is cleared before the recursive call so that call can
                            // pass the check and start the next cycle.
                            m_ShowingMessageAlert = false;
                            notifyMenuChanged();
                        }
                    });
                    AVScreen.addTransition(tt);
                }
            });

            AVScreen.addTransition(tt);
        }
    }

    /**
     * Registers the button for taps before the grow starts, so it takes taps while still scaling.
     * The 0.4 s grow uses an out-bounce ease.
     */
    public void showInfoBtn() {
        if (!m_ShowingInfo) {
            m_ShowingInfo = true;

            AVScreen.addTouchable(m_InfoBtn);

            ScaleTransition mt = new ScaleTransition(m_InfoBtnHold);
            mt.setStart(0, 0);
            mt.setEnd(1, 1);
            mt.setDuration(.4f);
            BounceEase ease = new BounceEase();
            ease.type = Ease.Type.OUT;
            mt.setEase(ease);
            AVScreen.addTransition(mt);

            // The sound plays at most once per instance, and only if the cached message list is
            // non-empty when the button is shown. If the list is empty, a later show can still
            // play it.
            if (!m_PlayedMessage) {
                if (ServerManager.getCachedMessages().size() > 0) {
                    m_PlayedMessage = true;
                    AVSound.getSoundPlayer().playSound(AVSound.NEW_MAIL);
                }
            }

        }
    }

    public void showCapsuleBtn() {
        if (!m_ShowingCapsule) {
            m_ShowingCapsule = true;

            // Dividing the reported size by the button's own scale gives the size the children are
            // laid out against. They are placed inside the button, relative to its edges.
            float cWidth = m_CapsuleBtn.getWidth() / m_CapsuleBtn.scaleX;
            float cHeight = m_CapsuleBtn.getHeight() / m_CapsuleBtn.scaleY;
            // The contents are rebuilt on each show so the capsule count and bonus score are
            // current. The m_ShowingCapsule guard stops a second rebuild while the button is
            // already shown.
            m_CapsuleBtn.removeAllChildren();

            // The pink count badge is added only when unopened capsules exist. It is placed at a
            // fixed offset from the button's corner.
            if (Settings.unopenedCapsules.size() > 0) {
                Entity m_CircHold = new Entity();
                AVSprite circ = new AVSprite(Assets.menu.getTextureRegion("menuAlert"));
                circ.setTint(GameColors.PINK);
                AVTextObject num = new AVTextObject(Assets.font, "" + Settings.unopenedCapsules.size());
                float numScale = .5f;
                // Counts of 10 or more are two digits, so they drop to 0.4 scale to fit inside the
                // badge.
                if (Settings.unopenedCapsules.size() > 9) {
                    numScale = .4f;
                }
                num.setScale(numScale, numScale);
                m_CircHold.addChild(circ);
                m_CircHold.addChild(num);
                num.setPosition(circ.getX() + circ.getWidth() / 2 - num.getWidth() / 2, circ.getY() + circ.getHeight()
                        / 2 - num.getHeight() / 2 - 2);
                m_CapsuleBtn.addChild(m_CircHold);
                m_CircHold.setPosition(cWidth / 2 - 28, cHeight / 2 - 33);
            }

            float sc = .7f;
            // The bonus score over 100000 gives the fill fraction. For example, a score of 25000
            // gives 0.25, so a fill region 400 wide is cropped to 100.
            float perc = GameUtility.getToyBonusScore() / 100000f;

            AVSprite back = new AVSprite(Assets.menu.getTextureRegion("menuPodBonusDisplayBack"));
            back.setScale(sc, sc);
            m_CapsuleBtn.addChild(back);
            // The fill bar is cropped to the share of the bonus score reached
            AVTextureRegion barReg = Assets.menu.getTextureRegion("menuPodBonusDisplayFill").copy();
            barReg.setRegionWidth((int) (barReg.getRegionWidth() * perc));
            AVSprite bar = new AVSprite(barReg);
            bar.setScale(sc, sc);
            bar.setTint(GameColors.PINK);
            m_CapsuleBtn.addChild(bar);
            AVSprite topper = new AVSprite(Assets.menu.getTextureRegion("menuPodBonusDisplayFront"));
            topper.setScale(sc, sc);
            m_CapsuleBtn.addChild(topper);

            back.setPosition(-back.getWidth() / 2, -back.getHeight() / 2);
            topper.setPosition(back.getX(), back.getY());
            // The fill is offset 11 and 10 units from the frame's corner so it lines up inside the
            // frame. The front sprite shares the back's position.
            bar.setPosition(back.getX() + 11, back.getY() + 10);

            float bScale = .4f;
            // The wrap width is 120 divided by the 0.4 scale, which is 300 unscaled, so wrapped
            // lines come out about 120 wide once scaled.
            AVWrappingTextObject bonus = new AVWrappingTextObject(Assets.font, AVTranslation.getTranslation("bonus points"), 120 / bScale);
            bonus.setScale(bScale, bScale);
            bonus.setJustification(AVText.Justification.CENTER);
            bonus.setPosition(-cWidth / 2 + 10, -bonus.getHeight() / 2);
            m_CapsuleBtn.addChild(bonus);

            // If the scaled label is still wider than 120, the scale is reset to 1 to measure its
            // natural width, then set to 100 over that width. For example, a natural width of 400
            // gives 0.25 and a final width of 100. The position is then recomputed from the new
            // height.
            if (bonus.getWidth() > 120) {
                bonus.setScale(1, 1);
                bonus.setScale(100 / bonus.getWidth(), 100 / bonus.getWidth());
                bonus.setPosition(-cWidth / 2 + 10, -bonus.getHeight() / 2);
            }

            AVGlowTextObject bonusAmount = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont,
                    AVMathFunctions.commaCoder(GameUtility.getToyBonusScore()));
            bonusAmount.setTint(GameColors.PINK);
            bonusAmount.setScale(.6f, .6f);
            m_CapsuleBtn.addChild(bonusAmount);
            bonusAmount.setPosition(-bonusAmount.getWidth() / 2, -bonusAmount.getHeight() / 2);

            AVSprite cap = new AVSprite(Assets.menu.getTextureRegion("menuCapsuleIconBorder"));
            // The capsule icon is placed 40 units in from the button's right edge, centred
            // vertically.
            cap.setPosition(cWidth / 2 - cap.getWidth() - 40, -cap.getHeight() / 2);
            m_CapsuleBtn.addChild(cap);

            // Registering before the grow transition lets the button take taps while it is still
            // scaling up.
            AVScreen.addTouchable(m_CapsuleBtn);

            ScaleTransition mt = new ScaleTransition(m_CapsuleBtnHold);
            mt.setStart(0, 0);
            mt.setEnd(1, 1);
            mt.setDuration(.4f);
            BounceEase ease = new BounceEase();
            ease.type = Ease.Type.OUT;
            mt.setEase(ease);
            AVScreen.addTransition(mt);
        }
    }

    /**
     * The touchable is removed at once, so taps stop during the 0.4 s shrink. The shrink sets no
     * ease.
     */
    public void hideCapsuleBtn() {
        if (m_ShowingCapsule) {
            m_ShowingCapsule = false;

            AVScreen.removeTouchable(m_CapsuleBtn);

            ScaleTransition mt = new ScaleTransition(m_CapsuleBtnHold);
            mt.setEnd(0, 0);
            mt.setStart(1, 1);
            mt.setDuration(.4f);
            AVScreen.addTransition(mt);
        }
    }

    /**
     * Same pattern as showInfoBtn, without any sound.
     */
    public void showSettingsBtn() {
        if (!m_ShowingSettings) {
            m_ShowingSettings = true;

            AVScreen.addTouchable(m_SettingsBtn);

            ScaleTransition mt = new ScaleTransition(m_SettingsBtnHold);
            mt.setStart(0, 0);
            mt.setEnd(1, 1);
            mt.setDuration(.4f);
            BounceEase ease = new BounceEase();
            ease.type = Ease.Type.OUT;
            mt.setEase(ease);

            AVScreen.addTransition(mt);
        }
    }

    /**
     * Stops taps at once, then shrinks the holder to zero over 0.4 s.
     */
    public void hideInfoBtn() {
        if (m_ShowingInfo) {
            m_ShowingInfo = false;

            AVScreen.removeTouchable(m_InfoBtn);

            ScaleTransition mt = new ScaleTransition(m_InfoBtnHold);
            mt.setEnd(0, 0);
            mt.setStart(1, 1);
            mt.setDuration(.4f);
            AVScreen.addTransition(mt);
        }
    }

    public void hideSettingsBtn() {
        if (m_ShowingSettings) {
            m_ShowingSettings = false;

            AVScreen.removeTouchable(m_SettingsBtn);

            ScaleTransition mt = new ScaleTransition(m_SettingsBtnHold);
            mt.setEnd(0, 0);
            mt.setStart(1, 1);
            mt.setDuration(.4f);
            AVScreen.addTransition(mt);
        }
    }

    // Shows the gem count minus the cost of every enabled booster the player has none of
    public void updateMoney() {
        // Each booster that GridUtility reports as enabled and that the player holds none of adds
        // its GameEconomy cost. For example, two such boosters costing 50 and 100 with 1000 gems
        // show 850.
        int boostCost = 0;

        if (GridUtility.boostEnabled(Boosters.SUPER_PIPS)) {
            if (Settings.boosterAmount[GameUtility.getPositionFromBooster(Boosters.SUPER_PIPS)] == 0) {
                boostCost += GameEconomy.boosterCost[GameUtility.getPositionFromBooster(Boosters.SUPER_PIPS)];
            }
        }
        if (GridUtility.boostEnabled(Boosters.BONUS_TIME)) {
            if (Settings.boosterAmount[GameUtility.getPositionFromBooster(Boosters.BONUS_TIME)] == 0) {
                boostCost += GameEconomy.boosterCost[GameUtility.getPositionFromBooster(Boosters.BONUS_TIME)];
            }
        }
        if (GridUtility.boostEnabled(Boosters.PERCENT_10_BONUS)) {
            if (Settings.boosterAmount[GameUtility.getPositionFromBooster(Boosters.PERCENT_10_BONUS)] == 0) {
                boostCost += GameEconomy.boosterCost[GameUtility.getPositionFromBooster(Boosters.PERCENT_10_BONUS)];
            }
        }
        if (GridUtility.boostEnabled(Boosters.FLAVOUR_PIP)) {
            if (Settings.boosterAmount[GameUtility.getPositionFromBooster(Boosters.FLAVOUR_PIP)] == 0) {
                boostCost += GameEconomy.boosterCost[GameUtility.getPositionFromBooster(Boosters.FLAVOUR_PIP)];
            }
        }
        if (GridUtility.boostEnabled(Boosters.CRAZY_START)) {
            if (Settings.boosterAmount[GameUtility.getPositionFromBooster(Boosters.CRAZY_START)] == 0) {
                boostCost += GameEconomy.boosterCost[GameUtility.getPositionFromBooster(Boosters.CRAZY_START)];
            }
        }
        if (GridUtility.boostEnabled(Boosters.BONUS_FILLER)) {
            if (Settings.boosterAmount[GameUtility.getPositionFromBooster(Boosters.BONUS_FILLER)] == 0) {
                boostCost += GameEconomy.boosterCost[GameUtility.getPositionFromBooster(Boosters.BONUS_FILLER)];
            }
        }
        if (GridUtility.boostEnabled(Boosters.BONUS_STARTER)) {
            if (Settings.boosterAmount[GameUtility.getPositionFromBooster(Boosters.BONUS_STARTER)] == 0) {
                boostCost += GameEconomy.boosterCost[GameUtility.getPositionFromBooster(Boosters.BONUS_STARTER)];
            }
        }
        if (GridUtility.boostEnabled(Boosters.FINAL_DOUBLER)) {
            if (Settings.boosterAmount[GameUtility.getPositionFromBooster(Boosters.FINAL_DOUBLER)] == 0) {
                boostCost += GameEconomy.boosterCost[GameUtility.getPositionFromBooster(Boosters.FINAL_DOUBLER)];
            }
        }
        if (GridUtility.boostEnabled(Boosters.ROYAL_PIP)) {
            if (Settings.boosterAmount[GameUtility.getPositionFromBooster(Boosters.ROYAL_PIP)] == 0) {
                boostCost += GameEconomy.boosterCost[GameUtility.getPositionFromBooster(Boosters.ROYAL_PIP)];
            }
        }
        if (GridUtility.boostEnabled(Boosters.SIX_PIPS)) {
            if (Settings.boosterAmount[GameUtility.getPositionFromBooster(Boosters.SIX_PIPS)] == 0) {
                boostCost += GameEconomy.boosterCost[GameUtility.getPositionFromBooster(Boosters.SIX_PIPS)];
            }
        }

        // updateInfo rewrites this text from m_DisplayMoney on every frame while m_FullyOnScreen
        // is true. So the reduced figure set here remains only while the bar is not fully on
        // screen.
        m_GemTxt.setText(AVMathFunctions.commaCoder(Settings.money - boostCost));
        m_GemTxt.setPosition(m_Back2.getX() + m_Back2.getWidth() / 2 - m_GemTxt.getWidth() / 2 + 8, m_Back2.getY() + m_Back2.getHeight()
                / 2 - m_GemTxt.getHeight() / 2 - 2);
    }

    /**
     * Runs only after the enter slide has finished. It counts the gem figure, refits and recentres
     * the gem and level texts, and asks the level bar to refresh.
     */
    private void updateInfo(float deltaTime) {
        if (m_FullyOnScreen) {

            // Count the displayed gems up towards the real amount, faster the further behind it is
            if (m_DisplayMoney < Settings.money) {
                // The countdown uses real frame time, so the count speed does not depend on frame
                // rate.
                m_ToMoneyChange -= deltaTime;

                if (m_ToMoneyChange < 0) {
                    m_DisplayMoney++;

                    // Each step adds 1, then picks a bonus and delay from the remaining gap. For a
                    // gap of 250, the step adds 1 and, with 249 left, adds 10 more, for 11 every
                    // 0.02 s. A gap of 100 gives 1 + 3 every 0.02 s. A gap of 40 gives 1 every
                    // 0.04 s. A gap of 3 gives 1 every 0.2 s. The +10 applies only above 200, so
                    // the count never overshoots.
                    if ((Settings.money - m_DisplayMoney) > 200) {
                        m_DisplayMoney += 10;
                        m_ToMoneyChange = 0.02f;
                    } else if ((Settings.money - m_DisplayMoney) > 50) {
                        m_DisplayMoney += 3;
                        m_ToMoneyChange = 0.02f;
                    } else if ((Settings.money - m_DisplayMoney) > 50) {
                        m_ToMoneyChange = 0.02f;
                    } else if ((Settings.money - m_DisplayMoney) > 30) {
                        m_ToMoneyChange = .04f;
                    } else if ((Settings.money - m_DisplayMoney) > 10) {
                        m_ToMoneyChange = .07f;
                    } else if ((Settings.money - m_DisplayMoney) > 5) {
                        m_ToMoneyChange = .1f;
                    } else {
                        m_ToMoneyChange = 0.2f;
                    }

                }
            } else {
                // When the real value is equal or lower, the display snaps to it, so gems spent
                // show at once without counting down.
                m_DisplayMoney = Settings.money;
            }

            if (m_DisplayMoney > 1000) {
                m_GemTxt.setScale(.5f, .5f);
            } else {
                m_GemTxt.setScale(.6f, .6f);
            }
            m_GemTxt.setText(AVMathFunctions.commaCoder(m_DisplayMoney));
            m_GemTxt.setPosition(m_Back2.getX() + m_Back2.getWidth() / 2 - m_GemTxt.getWidth() / 2 + 8, m_Back2.getY() + m_Back2.getHeight()
                    / 2 - m_GemTxt.getHeight() / 2 - 2);

            // The level text is rebuilt every frame, then recentred because its width changes with
            // the number of digits.
            m_LevelTxt.setText(Settings.level >= 101 ? AVTranslation.getTranslation("max")
                    : "" + Settings.level);
            m_LevelTxt.setPosition(m_Back3.getX() + m_Back3.getWidth() / 2 - m_LevelTxt.getWidth() / 2 + 8, m_Back3.getY()
                    + m_Back3.getHeight() / 2 - m_LevelTxt.getHeight() / 2 - 2);

            m_Back3.updateInfo();

        }
    }

    /**
     * m_OnScreen is set at once so update runs during the slide, but counting waits for
     * m_FullyOnScreen when the slide ends. m_DisplayMoney is left as it was, so once the slide
     * ends updateInfo shows the counted value again.
     */
    public void enter() {
        m_OnScreen = true;

        m_GemTxt.setText(AVMathFunctions.commaCoder(Settings.money));
        m_GemTxt.setPosition(m_Back2.getX() + m_Back2.getWidth() / 2 - m_GemTxt.getWidth() / 2 + 8, m_Back2.getY() + m_Back2.getHeight()
                / 2 - m_GemTxt.getHeight() / 2 - 2);

        m_LevelTxt.setText(Settings.level >= 101 ? AVTranslation.getTranslation("max")
                : "" + Settings.level);
        m_LevelTxt.setPosition(m_Back3.getX() + m_Back3.getWidth() / 2 - m_LevelTxt.getWidth() / 2 + 8, m_Back3.getY()
                + m_Back3.getHeight() / 2 - m_LevelTxt.getHeight() / 2 - 2);

        m_Back3.updateInfo();

        // m_Top starts offset by the shelf height plus 10 and moves to 0 over 0.5 s.
        MoveTransition mt = new MoveTransition(m_Top);
        mt.setStart(0, m_Back.getHeight() + 10);
        mt.setEnd(0, 0);
        mt.setDuration(.5f);
        AVScreen.addTransition(mt);

        mt.setOnComplete(new DelayedCode() {

            @Override
            public void codeToRun() {
                m_FullyOnScreen = true;
            }
        });
    }

    /**
     * Counting stops at once. m_OnScreen is cleared only after the 0.5 s slide ends, so update
     * keeps running while the bar moves away.
     */
    public void leave() {
        m_FullyOnScreen = false;
        MoveTransition mt = new MoveTransition(m_Top);
        mt.setEnd(0, m_Back.getHeight() + 10);
        mt.setStart(0, 0);
        mt.setDuration(.5f);
        AVScreen.addTransition(mt);
        mt.setOnComplete(new DelayedCode() {

            @Override
            public void codeToRun() {
                m_OnScreen = false;
            }
        });
    }

    public void update(float deltaTime) {
        if (m_OnScreen) {

            GameUtility.getTimeUntilEnergy();

            if (m_FullyOnScreen) {
                // Energy counts up one unit every 0.2 s, with no speed-up for large gaps. A lower
                // real value snaps at once.
                if (m_DisplayEnergy < Settings.energy) {
                    m_ToEnergyChange -= deltaTime;

                    if (m_ToEnergyChange < 0) {
                        m_DisplayEnergy++;
                        m_ToEnergyChange = 0.2f;
                    }
                } else {
                    m_DisplayEnergy = Settings.energy;
                }

                // The text is recentred each frame because its width changes with the digit count.
                String text = "" + m_DisplayEnergy;
                m_EnergyTxt.setText(text);

                m_EnergyTxt.setPosition(m_Back1.getX() + m_Back1.getWidth() / 2 - m_EnergyTxt.getWidth() / 2 + 8, m_Back1.getY()
                        + m_Back1.getHeight() / 2 - m_EnergyTxt.getHeight() / 2 - 2);

            }

            // Called even during the slide. updateInfo checks m_FullyOnScreen itself.
            updateInfo(deltaTime);
        }

    }
}
