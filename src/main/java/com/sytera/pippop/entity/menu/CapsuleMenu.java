/*
 * Shows the player's first unopened capsule and runs a two-tap open-and-collect cycle. It also
 * builds buttons that lead to the buy-capsules and capsule-rewards menus. The first tap on the
 * capsule's glow pops it open: it grants a random prize, removes that capsule from
 * Settings.unopenedCapsules and reveals the prize icon over a spinning radial. A second tap, or a
 * two-second timer, flies the icon into the rewards button and then drops in the next capsule or
 * shows the empty state. The flags m_Opening and m_Opened are shared by these callbacks and decide
 * what each tap does.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.core.AnalyticsControl;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.Capsule;
import com.sytera.pippop.engine.CapsuleReward;
import com.sytera.pippop.entity.SparkleLayer;
import com.sytera.pippop.entity.menu.components.DailyRadial;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.buttons.SpriteButton;
import com.sytera.scene.text.AVText;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.text.AVWrappingTextObject;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.MoveTransition;
import com.sytera.scene.transitions.RotationTransition;
import com.sytera.scene.transitions.ScaleTransition;
import com.sytera.scene.transitions.TintTransition;
import com.sytera.scene.transitions.eases.BounceEase;
import com.sytera.texture.AVTextureRegion;
import com.sytera.translations.AVTranslation;

/**
 * Menu for opening capsules; the Menu value handed to PipMenu depends on whether the capsule
 * tutorial has been completed.
 */
public class CapsuleMenu extends PipMenu {
    /**
     * Vertical offset of the capsule (and of the empty-state circle) from the bottom edge of
     * m_Back.
     */
    private static final float CAPSULE_Y = 250;
    private final AnalyticsControl m_Analytics;
    private SpriteButton m_Glow;
    private AVSprite m_Base;
    /**
     * Container for the top half, so its coloured shell and highlight move and rotate together
     * when the capsule opens.
     */
    private Entity m_Top;
    private AVSprite m_TopBack;
    private AVSprite m_TopGlow;
    private DailyRadial m_Radial;
    /**
     * True from the end of the prize's pop-in until it is collected; while true, a tap collects
     * the prize instead of opening a capsule.
     */
    private boolean m_Opened;
    private final SparkleLayer m_Sparkles;

    private ScaleButton m_BuyBtn, m_RewardsBtn;
    private AVSprite m_RewardIcon;
    private AVSprite m_ButtonGlow;
    private AVSprite m_Alert;

    private PipTopBar m_TopBar;
    private Entity m_TapToOpen;

    public CapsuleMenu(GameScreen screen, float yPos, float maxY, PipTopBar topBar, SparkleLayer sparkles, AnalyticsControl analytics) {
        super(screen, yPos, maxY, Settings.capsuleTutorialDone ? Menu.BOOSTERS : Menu.CAPSULE_TUTORIAL);
        Assets.inCapsuleArea = true;
        Assets.testLoadCapsule();
        m_Analytics = analytics;
        m_Sparkles = sparkles;
        m_TopBar = topBar;
        addTitle("CAPSULE SUPRISE");
        // Only index 0 is ever shown or opened, so the list acts as a queue.
        if (Settings.unopenedCapsules.size() > 0)
            showCapsule(Settings.unopenedCapsules.get(0));
        else
            showNoPods();

        addSubTitle("capsule amount", new String[]{"" + Settings.unopenedCapsules.size()});

        m_TapToOpen = new Entity();
        addChild(m_TapToOpen);

        m_BuyBtn = new ScaleButton(Assets.menu.getTextureRegion("menuGetPodsButton"), 15) {
            @Override
            public void onClick(float x, float y) {
                super.onClick(x, y);
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                m_Screen.changeToMenu(Menu.BUY_CAPSULES);
            }
        };

        // The label is scaled to 0.8; if that is still wider than the button, it is rescaled to
        // the button width minus 40. For example, a 300-wide button and a label 320 wide at 0.8
        // (400 unscaled) gives a scale of 260/400 = 0.65.
        AVTextObject text = new AVTextObject(Assets.font, AVTranslation.getTranslation("buy capsules"));
        m_BuyBtn.addChild(text);
        text.setScale(0.8f, 0.8f);
        if (text.getWidth() > m_BuyBtn.getWidth()) {
            float playWidth = text.getWidth() / text.scaleX;
            float playScale = (m_BuyBtn.getWidth() - 40) / playWidth;
            text.setScale(playScale, playScale);
        }
        // Offsets by half the label size, centring it on the button's local origin.
        text.setPosition(-text.getWidth() / 2, -text.getHeight() / 2);
        addChild(m_BuyBtn);

        // Placed 55 in from the right edge of the panel; the rewards button mirrors this 55 from
        // the left edge at the same height.
        m_BuyBtn.setPosition(m_Back.getX() + m_Back.getWidth() - m_BuyBtn.getWidth() - 55, m_Back.getY() + 95);

        AVTextureRegion buttonRegion;
        buttonRegion = Assets.menu.getTextureRegion("menuPodCollectionButton");
        m_RewardsBtn = new ScaleButton(buttonRegion, 15) {
            @Override
            public void onClick(float x, float y) {
                super.onClick(x, y);
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                m_Screen.changeToMenu(Menu.CAPSULE_REWARDS);
            }
        };

        m_RewardsBtn.setPosition(m_Back.getX() + 55, m_BuyBtn.getY());

        // Spinning highlight behind the rewards button; it rotates about its own centre and is
        // centred on the button.
        m_ButtonGlow = new AVSprite(Assets.menu.getTextureRegion("menuPodCollectionButtonHighlight"));
        m_ButtonGlow.setRotationCenter(m_ButtonGlow.getWidth() / 2, m_ButtonGlow.getHeight() / 2);
        m_ButtonGlow.setPosition(m_RewardsBtn.getX() + m_RewardsBtn.getWidth() / 2 - m_ButtonGlow.getWidth() / 2, m_RewardsBtn.getY() + m_RewardsBtn.getHeight() / 2 - m_ButtonGlow.getHeight() / 2);
        // Added before the rewards button so that the button is drawn on top of the highlight.
        addChild(m_ButtonGlow);

        addChild(m_RewardsBtn);

        if (Settings.seenLatestToys) {
            m_ButtonGlow.visible = false;
        }

        AVSprite arrow = new AVSprite(Assets.menu.getTextureRegion("pointer"));
        m_TapToOpen.addChild(arrow);
        arrow.setPosition(m_Back.getX() + 80, m_Back.getY() + m_Back.getHeight() / 2 - arrow.getHeight() / 2 + 30);

        AVTextObject tapTxt = new AVTextObject(Assets.font, AVTranslation.getTranslation("tap"));
        tapTxt.setScale(0.8f, 0.8f);
        // Caps the hint width at 100 using the unscaled width: a width of 120 at 0.8 (150
        // unscaled) becomes 100/150 ≈ 0.667, which is exactly 100 wide.
        if (tapTxt.getWidth() > 100) {
            float sc = 100 / (tapTxt.getWidth() / tapTxt.scaleX);
            tapTxt.setScale(sc, sc);
        }
        m_TapToOpen.addChild(tapTxt);

        tapTxt.setPosition(arrow.getX() + 10 - tapTxt.getWidth() / 2, arrow.getY() + arrow.getHeight());


        // With no capsules there is nothing to tap, so the hint is taken off again.
        if (Settings.unopenedCapsules.size() == 0)
            removeChild(m_TapToOpen);

        testShowAlert();
    }

    /**
     * Adds a single alert badge to the upper right of the rewards button when some toy is unlocked
     * but not yet inspected.
     */
    private void testShowAlert() {
        if (m_Alert == null) {
            // Stops at the shorter of the two arrays, or at the first unseen toy, so one alert is
            // added. Once an alert exists this check is skipped, and nothing here removes it.
            for (int i = 0; i < Settings.inspectedCapsule.length && i < Settings.unlockedCapsule.length; i++) {
                if (Settings.unlockedCapsule[i] > 0 && !Settings.inspectedCapsule[i]) {
                    m_Alert = new AVSprite(Assets.menu.getTextureRegion("alert circle"));
                    addChild(m_Alert);
                    m_Alert.setPosition(m_RewardsBtn.getX() + m_RewardsBtn.getWidth() - 35, m_RewardsBtn.getY() + 10);
                    break;
                }
            }

        }
    }

    @Override
    public void update(float change, GameScreen screen) {
        // Adds change * 30 every frame, so the spin speed follows elapsed time rather than frame
        // rate.
        m_ButtonGlow.setRotation(m_ButtonGlow.getRotation() + change * 30);
    }

    /**
     * Replaces the current capsule with a new one that falls into place. The old glow is
     * unregistered as touchable before removal, so stale taps can't reach it.
     */
    private void dropInCapsule(Capsule pop) {
        if (m_Glow != null) {
            AVScreen.removeTouchable(m_Glow);
            removeChild(m_Glow);
        }
        if (m_Base != null) {
            removeChild(m_Base);
        }

        if (m_Top != null) {
            removeChild(m_Top);
        }

        m_Glow = new SpriteButton(Assets.menu.getTextureRegion("capsuleWhiteGlow")) {
            @Override
            public void onClick(float x, float y) {
                // This glow replaces the one from showCapsule and opens only while a capsule
                // remains; a toy on show is still collected by a tap after the last capsule.
                if (m_Opened || Settings.unopenedCapsules.size() > 0)
                    openCurrentCapsule();
            }
        };
        AVScreen.addTouchable(m_Glow);
        addChild(m_Glow);

        // makeCapsules creates a fresh m_Base and m_Top and adds them after the glow, so both sit
        // above it.
        makeCapsules(pop);
        addChild(m_Top);

        // Same layout as showCapsule: centred horizontally on the panel, CAPSULE_Y above its
        // bottom.
        m_Base.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_Base.getWidth() / 2, m_Back.getY() + CAPSULE_Y);
        m_Top.setPosition(m_Base.getX(), m_Base.getY());

        m_Glow.setScale(1.2f, 1.2f);
        m_Glow.setPosition(m_Base.getX() + m_Base.getWidth() / 2 - m_Glow.getWidth() / 2, m_Base.getY() + m_Base.getWidth() / 2 - m_Glow.getWidth() / 2);

        // All three parts get the same animation and duration, so they land together.
        dropIn(m_Glow);
        dropIn(m_Base);
        dropIn(m_Top);
    }

    /**
     * Maps a capsule colour name to a palette colour; any other name gives yellow, and a null name
     * throws NullPointerException.
     */
    private AVColor colorFromString(String color) {
        return color.equals("Blue") ? GameColors.BLUE :
                color.equals("Green") ? GameColors.GREEN :
                        color.equals("Orange") ? GameColors.ORANGE :
                                color.equals("Pink") ? GameColors.PINK :
                                        color.equals("Purple") ? GameColors.PURPLE :
                                                color.equals("Red") ? GameColors.RED :
                                                        GameColors.YELLOW;
    }

    /**
     * Animates the entity from 700 above its current y back to where it is now, with a bounce over
     * 0.9 seconds. The caller must therefore position it first.
     */
    private void dropIn(Entity m) {
        MoveTransition mt = new MoveTransition(m);
        mt.setEnd(m.getX(), m.getY());
        mt.setStart(m.getX(), m.getY() + 700);
        mt.setDuration(.9f);
        BounceEase ease = new BounceEase();
        mt.setEase(ease);
        AVScreen.addTransition(mt);

        // Clearing m_Opening here re-enables opening once the next capsule has landed; taps during
        // the fall are ignored.
        mt.setOnComplete(new DelayedCode() {
            @Override
            public void codeToRun() {
                m_Opening = false;
            }
        });
    }

    /**
     * Advances the tap cycle. With a prize on show, it collects it. Otherwise, unless an open is
     * already running, it opens the front capsule. If neither applies, as after the last capsule,
     * when m_Opening stays true because no drop-in clears it, only the subtitle is refreshed.
     */
    protected void openCurrentCapsule() {
        if (m_Opened) {
            TintTransition tt = new TintTransition(m_Radial);
            tt.setStartTint(1, 1, 1, 1);
            tt.setEndTint(1, 1, 1, 0);
            tt.setDuration(0.3f);
            AVScreen.addTransition(tt);
            tt.setOnComplete(new DelayedCode() {
                @Override
                public void codeToRun() {
                    // The radial is also unregistered as updateable, so it stops receiving updates
                    // once gone.
                    removeChild(m_Radial);
                    AVScreen.removeUpdateable(m_Radial);
                }
            });

            MoveTransition mt = new MoveTransition(m_RewardIcon);
            mt.setEnd(m_RewardsBtn.getX(), m_RewardsBtn.getY());
            mt.setDuration(0.5f);
            AVScreen.addTransition(mt);

            // Shrinking about the top-left corner keeps that corner on the path toward the
            // button's corner, where the move ends.
            m_RewardIcon.setScaleCenter(0, 0);
            ScaleTransition st = new ScaleTransition(m_RewardIcon);
            st.setStart(m_RewardIcon.getScaleX(), m_RewardIcon.getScaleY());
            st.setEnd(0.2f, 0.2f);
            st.setDuration(0.5f);
            AVScreen.addTransition(st);

            // Fires after 0.4 seconds, before the 0.5-second fly and shrink end. The icon then
            // fades over 0.1 seconds, is removed and the button pulses.
            CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {
                @Override
                public void codeToRun() {
                    TintTransition tt = new TintTransition(m_RewardIcon);
                    tt.setStartTint(1, 1, 1, 1);
                    tt.setEndTint(1, 1, 1, 0);
                    tt.setDuration(0.1f);
                    AVScreen.addTransition(tt);
                    tt.setOnComplete(new DelayedCode() {
                        @Override
                        public void codeToRun() {
                            removeChild(m_RewardIcon);
                            pulseReward();
                        }
                    });
                }
            });
            cd.setDuration(0.4f);
            AVScreen.addTransition(cd);

            // The next capsule drops in at the same time as the prize flies away.
            if (Settings.unopenedCapsules.size() == 0)
                showNoPods();
            else
                dropInCapsule(Settings.unopenedCapsules.get(0));

            m_Opened = false;
        } else if (!m_Opening) {
            // Set before any animation starts so that repeated taps can't open a second capsule.
            // It is cleared only by dropIn.
            m_Opening = true;
            AVSound.getSoundPlayer().playSound(AVSound.POP);
            // The prize is chosen, tracked and granted as soon as the capsule opens, before
            // anything is shown.
            CapsuleReward.Prize prize = CapsuleReward.getRandomPrize();
            m_Analytics.trackEvent("open capsule", prize.toString(), "", 0);
            CapsuleReward.processReward(prize);

            // Removes the capsule just opened, which is always the one shown at index 0.
            Settings.unopenedCapsules.remove(0);
            //fly the top up and fade
            MoveTransition mt = new MoveTransition(m_Top);
            // The top flies up and to the left, turning 100, while its shell and highlight fade
            // over the same second.
            mt.setEnd(m_Top.getX() - 100, m_Top.getY() + 200);
            mt.setDuration(1);
            AVScreen.addTransition(mt);

            RotationTransition rt = new RotationTransition(m_Top);
            rt.setStart(0);
            rt.setEnd(100);
            rt.setDuration(1);
            AVScreen.addTransition(rt);


            TintTransition tt = new TintTransition(m_TopBack);
            // Keeps the capsule's tint colour and fades only alpha, so the colour does not shift
            // while it disappears.
            tt.setStartTint(m_TopBack.r, m_TopBack.g, m_TopBack.b, 1);
            tt.setEndTint(m_TopBack.r, m_TopBack.g, m_TopBack.b, 0);
            tt.setDuration(1);
            AVScreen.addTransition(tt);

            tt = new TintTransition(m_TopGlow);
            tt.setStartTint(1, 1, 1, 1);
            tt.setEndTint(1, 1, 1, 0);
            tt.setDuration(1);
            AVScreen.addTransition(tt);

            //fade the capsule
            tt = new TintTransition(m_Glow);
            tt.setStartTint(1, 1, 1, 1);
            tt.setEndTint(1, 1, 1, 0);
            tt.setDuration(0.6f);
            AVScreen.addTransition(tt);

            // The bottom half mirrors the top, moving right and down and turning -60 as it fades.
            mt = new MoveTransition(m_Base);
            mt.setEnd(m_Base.getX() + 200, m_Base.getY() - 100);
            mt.setDuration(1);
            AVScreen.addTransition(mt);

            rt = new RotationTransition(m_Base);
            rt.setStart(0);
            rt.setEnd(-60);
            rt.setDuration(1);
            AVScreen.addTransition(rt);

            tt = new TintTransition(m_Base);
            tt.setStartTint(m_Base.r, m_Base.g, m_Base.b, 1);
            tt.setEndTint(m_Base.r, m_Base.g, m_Base.b, 0);
            tt.setDuration(1);
            AVScreen.addTransition(tt);

            //radial
            m_Radial = new DailyRadial();
            addChild(m_Radial);
            AVScreen.addUpdateable(m_Radial);
            // Centred horizontally on the panel and 30 below the middle of the capsule base.
            m_Radial.setPosition(m_Back.getX() + m_Back.getWidth() / 2, m_Base.getY() + m_Base.getHeight() / 2 - 30);

            ScaleTransition st = new ScaleTransition(m_Radial);
            st.setStart(0, 0);
            st.setEnd(1, 1);
            st.setDuration(0.5f);
            AVScreen.addTransition(st);

            // Starts the shared sparkle layer's fall.
            m_Sparkles.startFall();

            // re-add the buttons so they draw above the radial
            removeChild(m_RewardsBtn);
            if (m_Alert != null)
                removeChild(m_Alert);
            removeChild(m_BuyBtn);
            addChild(m_RewardsBtn);
            if (m_Alert != null)
                addChild(m_Alert);
            addChild(m_BuyBtn);

            // The scale centre is set to the middle so the pop-in grows outward from the capsule's
            // centre.
            m_RewardIcon = new AVSprite(CapsuleReward.getPrizeImage(prize));
            m_RewardIcon.setScaleCenter(m_RewardIcon.getWidth() / 2, m_RewardIcon.getHeight() / 2);
            m_RewardIcon.setScale(1, 1);
            m_RewardIcon.setPosition(m_Base.getX() + m_Base.getWidth() / 2 - m_RewardIcon.getWidth() / 2, m_Base.getY() + m_Base.getHeight() / 2 - m_RewardIcon.getHeight() / 2);
            // Starts invisible at zero scale; the bounce transition below grows it to 1.5.
            m_RewardIcon.setScale(0, 0);
            addChild(m_RewardIcon);

            st = new ScaleTransition(m_RewardIcon);
            st.setStart(0, 0);
            st.setEnd(1.5f, 1.5f);
            st.setEase(new BounceEase());
            st.setDuration(0.8f);
            AVScreen.addTransition(st);
            st.setOnComplete(new DelayedCode() {
                @Override
                public void codeToRun() {
                    // Only now does a tap collect the prize; taps during the pop-in hit neither
                    // branch.
                    m_Opened = true;
                    CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {
                        @Override
                        public void codeToRun() {
                            // Collects automatically two seconds after the reveal, unless a tap
                            // has already cleared m_Opened.
                            if (m_Opened)
                                openCurrentCapsule();
                        }
                    });
                    cd.setDuration(2);
                    AVScreen.addTransition(cd);
                }
            });
        }

        // Runs on every call, whichever branch was taken, so the count reflects the removal above.
        setSubTitle("capsule amount", new String[]{"" + Settings.unopenedCapsules.size()});
    }

    /**
     * Feedback when a prize reaches the rewards button. The button bumps to 1.1 and back to 1 over
     * 0.1 seconds each, the highlight fades back in if hidden, and the alert badge is rechecked.
     */
    private void pulseReward() {
        ScaleTransition st = new ScaleTransition(m_RewardsBtn);
        st.setEnd(1.1f, 1.1f);
        st.setDuration(0.1f);
        AVScreen.addTransition(st);

        st.setOnComplete(new DelayedCode() {
            @Override
            public void codeToRun() {
                ScaleTransition st = new ScaleTransition(m_RewardsBtn);
                st.setEnd(1, 1);
                st.setDuration(0.1f);
                AVScreen.addTransition(st);
            }
        });
        // A hidden highlight means the latest toys were seen; a new prize clears that flag and
        // fades the highlight in over 0.5 seconds.
        if (!m_ButtonGlow.visible) {
            Settings.seenLatestToys = false;
            m_ButtonGlow.visible = true;
            TintTransition tt = new TintTransition(m_ButtonGlow);
            tt.setStartTint(1, 1, 1, 0);
            tt.setEndTint(1, 1, 1, 1);
            tt.setDuration(0.5f);
            AVScreen.addTransition(tt);
        }
        testShowAlert();
    }

    /**
     * Empty state: a circle at the capsule position with a centred message inside. Both fade in
     * over 0.5 seconds, and the tap hint is removed.
     */
    private void showNoPods() {
        AVSprite circ = new AVSprite(Assets.menu.getTextureRegion("menuNoPodsCircle"));
        addChild(circ);
        circ.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - circ.getWidth() / 2, m_Back.getY() + CAPSULE_Y);

        // Wraps at width 100, and the text is tinted black at half alpha.
        AVWrappingTextObject noPods = new AVWrappingTextObject(Assets.font, AVTranslation.getTranslation("no pods"), 100);
        addChild(noPods);
        noPods.setJustification(AVText.Justification.CENTER);
        noPods.setTint(0, 0, 0, 0.5f);
        // Scales the message down when wider than 270: a width of 360 gives 270/360 = 0.75.
        if (noPods.getWidth() > 270) {
            float sc = 270 / noPods.getWidth();
            noPods.setScale(sc, sc);
        }
        // 50 is half the wrap width, so subtracting 50 * scaleX centres the scaled text block on
        // the panel.
        noPods.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - 50 * noPods.scaleX, circ.getY() + circ.getHeight() / 2 - noPods.getHeight() / 2);

        TintTransition tt = new TintTransition(noPods);
        tt.setStartTint(1, 1, 1, 0);
        // Fades from transparent white to the half-alpha black set above, so the text ends at its
        // intended tint.
        tt.setEndTint(0, 0, 0, 0.5f);
        tt.setDuration(0.5f);
        AVScreen.addTransition(tt);

        tt = new TintTransition(circ);
        tt.setStartTint(1, 1, 1, 0);
        tt.setEndTint(1, 1, 1, 1);
        tt.setDuration(0.5f);
        AVScreen.addTransition(tt);

        removeChild(m_TapToOpen);
    }

    /**
     * True while a capsule is opening or the next one is still falling in; it blocks further
     * opens.
     */
    private boolean m_Opening = false;

    /**
     * Places the first capsule with no drop animation. Unlike the glow made in dropInCapsule, this
     * glow's tap has no capsule-count check.
     */
    private void showCapsule(Capsule pop) {
        m_Glow = new SpriteButton(Assets.menu.getTextureRegion("capsuleWhiteGlow")) {
            @Override
            public void onClick(float x, float y) {
                openCurrentCapsule();
            }
        };
        AVScreen.addTouchable(m_Glow);
        addChild(m_Glow);

        makeCapsules(pop);

        m_Base.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_Base.getWidth() / 2, m_Back.getY() + CAPSULE_Y);
        m_Top.setPosition(m_Base.getX(), m_Base.getY());

        m_Glow.setScale(1.2f, 1.2f);
        m_Glow.setPosition(m_Base.getX() + m_Base.getWidth() / 2 - m_Glow.getWidth() / 2, m_Base.getY() + m_Base.getWidth() / 2 - m_Glow.getWidth() / 2);
    }

    /**
     * Builds a capsule's sprites from its colour names. The top's shell and highlight sit at the
     * container's origin, so placing m_Top at the base's position aligns both halves; callers do
     * the positioning.
     */
    private void makeCapsules(Capsule pop) {

        m_Base = new AVSprite(Assets.menu.getTextureRegion("capsuleBottom"));
        m_Base.setTint(colorFromString(pop.base));

        m_Top = new Entity();
        m_TopBack = new AVSprite(Assets.menu.getTextureRegion("capsuleTop"));
        m_TopBack.setTint(colorFromString(pop.top));
        m_Top.addChild(m_TopBack);

        m_TopGlow = new AVSprite(Assets.menu.getTextureRegion("capsuleHighlight"));
        m_Top.addChild(m_TopGlow);

        addChild(m_Base);
        addChild(m_Top);
    }

    @Override
    public Menu getReturnMenu() {
        return Menu.CAPSULE;
    }

    @Override
    public void finishedEntry() {
        super.finishedEntry();
        m_Screen.sendScreenView("pod open");
        // The two buttons are touchable only after the entry transition; startExit removes them
        // again.
        AVScreen.addTouchable(m_BuyBtn);
        AVScreen.addTouchable(m_RewardsBtn);
    }

    @Override
    public void startExit() {
        super.startExit();

        AVScreen.removeTouchable(m_BuyBtn);
        AVScreen.removeTouchable(m_RewardsBtn);
        // The glow was registered when it was created, so it is unregistered here if one exists.
        if (m_Glow != null)
            AVScreen.removeTouchable(m_Glow);

    }
}
