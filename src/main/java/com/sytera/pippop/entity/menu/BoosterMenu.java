/*
 * Lets the player pick up to five boosters before a level and then start it, or leave for the
 * mini-game, tower or leaderboard menus. The constructor retries a failed tower upload and clears
 * the old selection. It then lays out five slot circles, a description line and ten booster
 * buttons. Each button click goes through enableBooster, which checks Settings.money against
 * GridUtility's costs and toggles the booster in Settings.currentBoosters and in the matching
 * circle. The play button spends energy and charges for the selection, but after enough plays
 * without boosters it opens a one-off tutorial overlay or the warning menu instead. finishedEntry
 * and startExit add and remove the touchables, and update refreshes the money display and animates
 * the buttons.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.core.AnalyticsControl;
import com.sytera.facebook.FacebookInterface;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.Boosters;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.engine.GridUtility;
import com.sytera.pippop.engine.network.ServerManager;
import com.sytera.pippop.entity.PipBoosterButton;
import com.sytera.pippop.entity.PipButtonNarrow;
import com.sytera.pippop.entity.menu.components.DailyRadial;
import com.sytera.pippop.entity.menu.components.PipBoosterCircle;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.text.AVText;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.text.AVWrappingTextObject;
import com.sytera.scene.transitions.TintTransition;
import com.sytera.texture.AVTextureRegion;
import com.sytera.translations.AVTranslation;

public class BoosterMenu extends PipMenu {

    private PipButtonNarrow m_OkBtn;
    private DailyRadial m_Rad;
    /**
     * Non-null only while the booster tutorial overlay is built and shown; enableBooster checks it
     * to choose between starting the tutorial game and toggling a booster.
     */
    private Entity m_Tutorial;
    /**
     * Set in finishedEntry and cleared in startExit; update refreshes the top bar's money only
     * while it is true.
     */
    private boolean m_OnScreen = false;
    private final AnalyticsControl m_Analytics;
    private PipTopBar m_TopBar;

    private PipBoosterCircle[] m_BoosterCircles;
    private AVTextObject m_BoosterText;

    private PipBoosterButton[] m_BoosterButtons;
    private PipButtonNarrow m_PlayBtn;
    private ScaleButton m_MiniGameBtn;
    private ScaleButton m_TowerBtn;
    private ScaleButton m_LeaderboardBtn;

    public BoosterMenu(final GameScreen screen, final float yPos, final float maxY, PipTopBar topbar, final AnalyticsControl analytics, FacebookInterface facebook) {
        super(screen, yPos, maxY);

        m_Analytics = analytics;
        // A positive failedUploadTower marks a tower level that did not reach the server earlier;
        // it is resubmitted and the flag reset each time this menu is built.
        if (Settings.failedUploadTower > 0) {
            ServerManager.submitTowerLevel(Settings.towerLevel);
            Settings.failedUploadTower = 0;
        }
        GameUtility.testForNewScores(facebook.getFriends());
        m_TopBar = topbar;

        GridUtility.testWeeklyReset();
        // Runs before the circles are built, because each circle reads its booster from
        // Settings.currentBoosters.
        GridUtility.clearBoosters();

        addTitle("SET YOUR BOOSTERS!");

        m_BoosterCircles = new PipBoosterCircle[5];

        float offset = (m_Back.getX() + m_Back.getWidth() / 2);

        PipBoosterCircle circle;
        for (int i = 0; i < 5; i++) {

            circle = new PipBoosterCircle(i);
            m_BoosterCircles[i] = circle;
            circle.setBooster(GameUtility.getPositionFromBooster(Settings.currentBoosters[i]));
            // Circle i's left edge is (i - 2.5) widths from the panel centre, plus (i - 2) * 15 px
            // of spacing. Its centre is therefore offset + (i - 2) * (width + 15), so the middle
            // circle (i = 2) is centred exactly on offset.
            circle.setPosition(offset + ((i - 2.5f) * circle.getWidth()) + (i - 2) * 15, m_Title.getY() - circle.getHeight() - 20);

            // The slot number 1 to 5 is added before its circle, tinted half-transparent black and
            // centred on it.
            AVTextObject num = new AVTextObject(Assets.font, (i + 1) + "");
            addChild(num);

            addChild(circle);

            num.setTint(0, 0, 0, 0.5f);
            num.setPosition(circle.getX() + circle.getWidth() / 2 - num.getWidth() / 2, circle.getY() + circle.getHeight() / 2 - num.getHeight() / 2);
        }

        m_BoosterText = new AVTextObject(Assets.font, AVTranslation.getTranslation("boost default"));
        addChild(m_BoosterText);
        m_BoosterText.setScale(0.5f, 0.5f);
        m_BoosterText.setPosition(offset - m_BoosterText.getWidth() / 2, m_BoosterCircles[0].getY() - m_BoosterText.getHeight() - 15);

        m_BoosterButtons = new PipBoosterButton[10];
        PipBoosterButton button;
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 5; x++) {
                // Maps the grid to booster indices: the first row built (y = 0) gets positions 5
                // to 9 and the second (y = 1) gets 0 to 4. For example, y = 0, x = 3 gives (1 * 5)
                // + 3 = 8. The array is indexed by position, so m_BoosterButtons[i] is always the
                // button for booster i.
                final int position = (((1 - y) * 5) + x);
                button = new PipBoosterButton(position) {
                    @Override
                    public void onClick(final float tX, final float tY) {
                        AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                        enableBooster(position);
                    }
                };
                m_BoosterButtons[position] = button;
                addChild(button);
                // The y = 1 row sits one row (height + 10) below the description text and the y =
                // 0 row two rows below, so positions 0 to 4 form the upper row.
                button.setPosition(offset + ((x - 2.5f) * button.getWidth()) + (x - 2) * 20, m_BoosterText.getY() - ((button.getHeight() + 10) * (2 - y)));
            }
        }


        m_PlayBtn = new PipButtonNarrow("PLAY", GameColors.RED, 0.8f) {
            @Override
            public void onClick(final float tX, final float tY) {
                super.onClick(tX, tY);

                // toBoosterWarning counts down plays started with no booster selected and goes
                // back to 10 whenever one is chosen. Starting from 10, the tenth empty play in a
                // row brings it to 0.
                if (GridUtility.getBoosterCount() == 0)
                    Settings.toBoosterWarning--;
                else
                    Settings.toBoosterWarning = 10;

                // At zero no game starts. The first time, the tutorial overlay opens on this menu;
                // after that the warning menu is shown. Either way the countdown restarts at 10.
                if (Settings.toBoosterWarning <= 0) {
                    if (Settings.seenBoosterTutorial == false) {

                        Settings.seenBoosterTutorial = true;
                        m_Screen.enterBoosterTutorial();
                        enterBoosterTutorial();
                    } else {
                        m_Screen.changeToMenu(Menu.BOOSTER_WARNING);
                    }

                    Settings.toBoosterWarning = 10;
                } else if (GameUtility.useEnergy()) {

                    // Charge for the selected boosters
                    GridUtility.chargeForBoosters();
                    final int boostersUsed = GameUtility.getBoostersUsed();
                    // Reached only when useEnergy succeeded. It logs the level and the
                    // boosters-used count before the game menu opens; without energy the player
                    // goes to the heart shop instead.
                    analytics.trackEvent("play game", "level " + Settings.level, boostersUsed + "", 0);
                    GameUtility.trackUsedBoosters(analytics);

                    m_Screen.changeToMenu(Menu.GAME);
                } else {
                    m_Screen.changeToMenu(Menu.BUY_HEARTS);
                }
            }
        };

        m_PlayBtn.setPosition(m_Back.getX() + m_Back.getWidth() - m_PlayBtn.getWidth() - 65, m_Back.getY() + 85);
        addChild(m_PlayBtn);

        AVTextureRegion buttonRegion = Assets.menu.getTextureRegion("menuButtonMinigame");
        m_MiniGameBtn = new ScaleButton(buttonRegion, 7.5f) {

            @Override
            public void onClick(final float tX, final float tY) {
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                // canPlayDropGame chooses between opening the mini-game and the shop for drops.
                if (GameUtility.canPlayDropGame())
                    m_Screen.changeToMenu(Menu.MINI_GAME);
                else
                    m_Screen.changeToMenu(Menu.BUY_DROPS);
            }
        };
        m_MiniGameBtn.setPosition(m_PlayBtn.getX() - m_MiniGameBtn.getWidth() - 15, m_PlayBtn.getY() + m_PlayBtn.getHeight() / 2 - m_MiniGameBtn.getHeight() / 2);
        addChild(m_MiniGameBtn);

        buttonRegion = Assets.menu.getTextureRegion("menuButtonTower");
        m_TowerBtn = new ScaleButton(buttonRegion, 7.5f) {

            @Override
            public void onClick(final float tX, final float tY) {
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                m_Screen.changeToMenu(Menu.TOWER);
            }
        };
        m_TowerBtn.setPosition(m_MiniGameBtn.getX() - m_MiniGameBtn.getWidth() - 15, m_PlayBtn.getY() + m_PlayBtn.getHeight() / 2 - m_TowerBtn.getHeight() / 2);
        addChild(m_TowerBtn);

        // The alert badge shows the stored drop-game plays, plus one if the daily drop is still
        // unplayed. For example, 2 stored plays with the daily drop unplayed shows 3.
        if (Settings.dropGamePlays > 0 || !Settings.playedDailyDrop) {
            Entity circHold = new Entity();
            AVSprite circ = new AVSprite(Assets.menu.getTextureRegion("menuAlert"));

            int amount = Settings.dropGamePlays;
            if (!Settings.playedDailyDrop) amount++;
            AVTextObject num = new AVTextObject(Assets.font, amount + "");

            float scale = 0.5f;
            // Two-digit counts shrink from 0.5 to 0.4 scale to fit inside the alert circle.
            if (amount > 9) scale = 0.4f;
            num.setScale(scale, scale);
            num.setTint(0, 0, 0, 0.75f);
            circHold.addChild(circ);
            circHold.addChild(num);

            num.setPosition(circ.getX() + circ.getWidth() / 2 - num.getWidth() / 2 - 2, circ.getY() + circ.getHeight() / 2 - num.getHeight() / 2 - 2);
            m_MiniGameBtn.addChild(circHold);
            // The badge is a child of the button, so this position is given relative to the
            // button, not the menu.
            circHold.setPosition(m_MiniGameBtn.getWidth() / 2 - 22, m_MiniGameBtn.getHeight() / 2 - 22);
        }


        buttonRegion = Assets.menu.getTextureRegion("menuButtonLeaderboard");
        m_LeaderboardBtn = new ScaleButton(buttonRegion, 7.5f) {

            @Override
            public void onClick(final float tX, final float tY) {
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                m_Screen.changeToMenu(Menu.LEADERBOARD);
            }
        };
        m_LeaderboardBtn.setPosition(m_TowerBtn.getX() - m_TowerBtn.getWidth() - 15, m_PlayBtn.getY() + m_PlayBtn.getHeight() / 2 - m_LeaderboardBtn.getHeight() / 2);
        addChild(m_LeaderboardBtn);
    }

    private void enterBoosterTutorial() {
        // Builds the overlay only once; a call while m_Tutorial already exists does nothing.
        if (m_Tutorial == null) {
            m_Tutorial = new Entity();
            addChild(m_Tutorial);

            AVTextureRegion reg = Assets.menu.getTextureRegion("fade").copy();
            reg.shrinkOnePixel();
            final AVSprite top = new AVSprite(reg);
            AVSprite base = new AVSprite(reg);
            // Both fade sprites are stretched to 30 px wider than the screen and to the full
            // screen height. The top one's bottom edge sits 5 px under the description text, and
            // the base one's top edge sits 5 px above the play button's top. This leaves the band
            // between them, where the booster buttons are, uncovered.
            top.setScale((AVGame.getScreenWidth() + 30) / reg.getRegionWidth(), (AVGame.getScreenHeight()) / reg.getRegionHeight());
            base.setScale((AVGame.getScreenWidth() + 30) / reg.getRegionWidth(), (AVGame.getScreenHeight()) / reg.getRegionHeight());

            m_Tutorial.addChild(top);
            m_Tutorial.addChild(base);

            top.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - ((reg.getRegionWidth() * top.scaleX) / 2), m_BoosterText.getY() - 5);
            base.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - ((reg.getRegionWidth() * top.scaleX) / 2), m_PlayBtn.getY() + m_PlayBtn.getHeight() - (reg.getRegionHeight() * top.scaleY) + 5);

            // Each fade goes from clear to half-transparent black over 0.3 s.
            TintTransition tt = new TintTransition(top);
            tt.setStartTint(0, 0, 0, 0);
            tt.setEndTint(0, 0, 0, 0.5f);
            tt.setDuration(0.3f);
            AVScreen.addTransition(tt);

            tt = new TintTransition(base);
            tt.setStartTint(0, 0, 0, 0);
            tt.setEndTint(0, 0, 0, 0.5f);
            tt.setDuration(0.3f);
            AVScreen.addTransition(tt);

            AVSprite bubble = new AVSprite(Assets.pieces.getTextureRegion("buttonFacebookBig"));
            bubble.setTint(GameColors.GREEN);
            bubble.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - bubble.getWidth() / 2, top.getY() + 10);
            m_Tutorial.addChild(bubble);


            float textSc = 0.65f;
            // The wrap width is divided by the 0.65 scale applied afterwards, so the scaled text
            // fits the bubble less 35 px. For example, a 500 px bubble wraps at 465 / 0.65 ≈ 715
            // units.
            AVWrappingTextObject bubbleText = new AVWrappingTextObject(Assets.font, AVTranslation.getTranslation("help desc 4"), (bubble.getWidth() - 35) / textSc);
            bubbleText.setLineSpacing(15);
            bubbleText.setScale(textSc, textSc);
            m_Tutorial.addChild(bubbleText);
            bubbleText.setJustification(AVText.Justification.CENTER);
            bubbleText.setPosition(bubble.getX() + bubble.getWidth() / 2 - bubbleText.getWidth() / 2, bubble.getY() + bubble.getHeight() / 2 - bubbleText.getHeight() / 2);


            AVSprite b2 = new AVSprite(Assets.menu.getTextureRegion("menuButtonWide"));
            m_Tutorial.addChild(b2);
            b2.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - b2.getWidth() / 2, m_PlayBtn.getY() + m_PlayBtn.getHeight() - 20 - b2.getHeight());
            b2.setTint(GameColors.LIGHT_GREY);

            m_Rad = new DailyRadial();
            m_Rad.setScale(0.35f, 0.35f);
            addChild(m_Rad);


            AVSprite ic = new AVSprite(Assets.pieces.getTextureRegion("minigamePrizeBooster10"));
            addChild(ic);
            // Scales the prize icon to about 130 px wide before it is placed at the left of the
            // wide button sprite.
            ic.setScale(130 / ic.getWidth());

            ic.setPosition(b2.getX() - 10, b2.getY() + b2.getHeight() / 2 - ic.getHeight() / 2);
            // Centres the radial on the icon.
            m_Rad.setPosition(ic.getX() + ic.getWidth() / 2 + 0, ic.getY() + ic.getHeight() / 2 + 0);

            AVTextObject b2Text = new AVTextObject(Assets.font, AVTranslation.getTranslation("free booster"));
            b2Text.setScale(textSc, textSc);
            b2Text.setTint(0, 0, 0, 0.5f);
            m_Tutorial.addChild(b2Text);
            b2Text.setPosition(b2.getX() + b2.getWidth() / 2 - b2Text.getWidth() / 2 + 30, b2.getY() + b2.getHeight() / 2 - b2Text.getHeight() / 2);


            m_OkBtn = new PipButtonNarrow("ok", GameColors.RED, 1.0f) {
                @Override
                public void onClick(final float tX, final float tY) {
                    // Any position works here: while m_Tutorial is set, enableBooster starts the
                    // tutorial game whatever position it is given.
                    enableBooster(0);
                }
            };
            addChild(m_OkBtn);
            m_OkBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_OkBtn.getWidth() / 2, b2.getY() - m_OkBtn.getHeight() - 30);
            // The menu is already on screen when the tutorial opens from the play button, so the
            // OK button is made touchable here rather than in finishedEntry.
            AVScreen.addTouchable(m_OkBtn);
        }
    }

    /**
     * Handles a booster button or the tutorial OK button. In tutorial mode it starts the game with
     * a fixed booster. Otherwise it shows the clicked booster's description and, if the player can
     * afford it, adds it to or removes it from the selection.
     */
    private void enableBooster(int position) {
        Boosters b = GameUtility.getBoosterFromPosition(position);

        if (m_Tutorial != null) {
            // The tutorial always starts the game with a free crazy start booster
            b = Boosters.CRAZY_START;


            // No chargeForBoosters call is made here, unlike the play button. The selection is
            // cleared and replaced by CRAZY_START in slot 0 before the analytics count it.
            GameUtility.useEnergy();
            GridUtility.clearBoosters();
            Settings.currentBoosters[0] = b;
            int boostersUsed = GameUtility.getBoostersUsed();
            m_Analytics.trackEvent("play game", "level " + Settings.level, boostersUsed + "", 0);
            GameUtility.trackUsedBoosters(m_Analytics);
            // Removing the overlay and nulling m_Tutorial sends later clicks back to the normal
            // toggle branch.
            removeChild(m_Tutorial);
            m_Tutorial = null;

            m_Screen.exitBoosterTutorial();
            m_Screen.changeToMenu(Menu.GAME);

        } else {
            m_BoosterText.setScale(0.5f, 0.5f);
            // Description keys run from "boost1" to "boost10", one per position. The scale is
            // reset to 0.5 first so the width test below sees the default size.
            m_BoosterText.setText(AVTranslation.getTranslation("boost" + (position + 1)));

            float offset = (m_Back.getX() + m_Back.getWidth() / 2);

            if (m_BoosterText.getWidth() > 650) {
                // Text wider than 650 px is rescaled to exactly 650. The unscaled width is width /
                // scaleX: for example, 800 px at scale 0.5 is 1600 units, giving 650 / 1600 ≈
                // 0.41.
                float sc = 650 / (m_BoosterText.getWidth() / m_BoosterText.scaleX);
                m_BoosterText.setScale(sc, sc);
            }

            m_BoosterText.setPosition(offset - m_BoosterText.getWidth() / 2, m_BoosterText.getY());
            // A booster already enabled (about to be removed) or owned (boosterAmount > 0) skips
            // the price check. Otherwise money must cover the current selection's cost plus this
            // booster's cost, or the method returns having only updated the text.
            if (GridUtility.boostEnabled(b) || Settings.boosterAmount[position] > 0) {

            } else {
                int currentCost = GridUtility.getCurrentBoosterCost();
                int extraCost = GridUtility.getBoosterCost(position);

                if (Settings.money < currentCost + extraCost)
                    return;
            }

            // Adding fills the first NONE slot and its circle; with every slot taken nothing is
            // added. Removing clears every slot holding this booster. Both loops index
            // m_BoosterCircles by slot, so currentBoosters must not have more entries than the
            // five circles.
            if (GridUtility.boostEnabled(b) == false) {
                for (int i = 0; i < Settings.currentBoosters.length; i++) {
                    if (Settings.currentBoosters[i] == Boosters.NONE) {
                        Settings.currentBoosters[i] = b;
                        m_BoosterCircles[i].setBooster(position);
                        break;
                    }

                }
            } else {
                for (int i = 0; i < Settings.currentBoosters.length; i++) {
                    if (Settings.currentBoosters[i] == b) {
                        Settings.currentBoosters[i] = Boosters.NONE;
                        m_BoosterCircles[i].setBooster(-1);
                    }
                }
            }
        }
    }

    @Override
    public void update(final float deltaTime, final GameScreen gameScreen) {
        if (m_OnScreen) {
            m_TopBar.updateMoney();
        }

        // Booster buttons are updated on each call whether or not the menu is on screen; the
        // radial exists only after the tutorial has been built.
        for (int i = 0; i < m_BoosterButtons.length; i++)
            m_BoosterButtons[i].update(deltaTime);

        if (m_Rad != null) {
            m_Rad.update(deltaTime);
        }

    }

    @Override
    public Menu getReturnMenu() {
        // Returns this menu itself, so anything that asks for the return menu comes back to the
        // booster selection.
        return Menu.BOOSTERS;
    }

    @Override
    public void finishedEntry() {
        // Buttons become touchable only here, and startExit removes the same set, including the
        // tutorial OK button once it exists.
        m_OnScreen = true;
        m_Screen.sendScreenView("boosters");

        AVScreen.addTouchable(m_PlayBtn);
        AVScreen.addTouchable(m_LeaderboardBtn);
        AVScreen.addTouchable(m_MiniGameBtn);
        AVScreen.addTouchable(m_TowerBtn);

        int i;
        for (i = 0; i < m_BoosterButtons.length; i++)
            AVScreen.addTouchable(m_BoosterButtons[i]);
        for (i = 0; i < m_BoosterCircles.length; i++)
            AVScreen.addTouchable(m_BoosterCircles[i]);

        if (m_OkBtn != null)
            AVScreen.addTouchable(m_OkBtn);
    }

    @Override
    public void startExit() {
        m_OnScreen = false;
        AVScreen.removeTouchable(m_PlayBtn);
        AVScreen.removeTouchable(m_LeaderboardBtn);
        AVScreen.removeTouchable(m_MiniGameBtn);
        AVScreen.removeTouchable(m_TowerBtn);

        if (m_OkBtn != null)
            AVScreen.removeTouchable(m_OkBtn);

        int i;
        for (i = 0; i < m_BoosterButtons.length; i++)
            AVScreen.removeTouchable(m_BoosterButtons[i]);
        for (i = 0; i < m_BoosterCircles.length; i++)
            AVScreen.removeTouchable(m_BoosterCircles[i]);
    }
}
