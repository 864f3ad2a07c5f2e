/*
 * Runs a lucky draw for the daily pip. Seven pip animations share one spot, and update shows one
 * at a time, moving on every 0.1 seconds until stopped. Once entry finishes the whole menu is
 * registered as touchable, and since contains accepts any point, the first tap anywhere reaches
 * onClick. onClick freezes the cycle, colours the radial, shows an x2 bubble and sparkles,
 * deregisters itself and swaps the "tap to stop" text for a NEXT button. NEXT stores the chosen
 * pip and the current time in Settings and opens either the weekly prize or the leaderboard.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.PipButtonNarrow;
import com.sytera.pippop.entity.SparkleLayer;
import com.sytera.pippop.entity.menu.components.DailyRadial;
import com.sytera.pippop.entity.menuDropper.DropDownPipAnimation;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.transitions.ScaleTransition;
import com.sytera.scene.transitions.eases.BounceEase;
import com.sytera.translations.AVTranslation;

public class DailyPipSelector extends PipMenu implements Touchable {

    /**
     * Index 0 to 6 of the visible pip. m_ToNextPip starts at 0, so the first update with a
     * positive delta already moves to pip 1.
     */
    private int m_CurrentPip;
    private float m_ToNextPip;
    /**
     * Set by the tap, after which update no longer changes m_CurrentPip.
     */
    private boolean m_Stopped = false;

    private final AVGame m_Game;

    private DropDownPipAnimation[] m_Pips;
    private DailyRadial m_Radials;
    private PipButtonNarrow m_DoneBtn;
    private final SparkleLayer m_Sparkles;

    private AVTextObject m_TapToStop;

    public DailyPipSelector(GameScreen screen, float yPos, float maxY, SparkleLayer sparkles, AVGame game) {
        super(screen, yPos, maxY);

        m_Game = game;

        m_Sparkles = sparkles;

        addTitle("GET LUCKY");
        m_Radials = new DailyRadial();
        addChild(m_Radials);
        addSubTitle("one pip to rule them all", null);

        // All seven animations sit at one position and start hidden, and update makes exactly one
        // visible.
        m_Pips = new DropDownPipAnimation[7];
        for (int i = 0; i < m_Pips.length; i++) {
            m_Pips[i] = new DropDownPipAnimation(i);
            addChild(m_Pips[i]);
            m_Pips[i].setScale(1.2f, 1.2f);
            m_Pips[i].setPosition(m_Back.getX() + m_Back.getWidth() / 2, m_Back.getY() + m_Back.getHeight() / 2 - 135);
            m_Pips[i].visible = false;
        }

        m_Radials.setPosition(m_Back.getX() + m_Back.getWidth() / 2, m_Back.getY() + m_Back.getHeight() / 2);
        // The radial updates from construction onward and is removed in startExit.
        AVScreen.addUpdateable(m_Radials);

        m_TapToStop = new AVTextObject(Assets.font, AVTranslation.getTranslation("tap to stop"));
        addChild(m_TapToStop);
        m_TapToStop.setScale(0.8f, 0.8f);

        // If the text at 0.8 scale is wider than the back minus a 150 margin, refit it using its
        // unscaled width; with a back of 600 and text 540 wide, the unscaled width is 675 and sc =
        // 450 / 675 ≈ 0.667.
        if (m_TapToStop.getWidth() > m_Back.getWidth() - 150) {
            float sc = (m_Back.getWidth() - 150) / (m_TapToStop.getWidth() / m_TapToStop.scaleX);
            m_TapToStop.setScale(sc, sc);
        }

        m_TapToStop.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_TapToStop.getWidth() / 2,
                m_Back.getY() + 105);
    }

    @Override
    public boolean contains(float tX, float tY) {
        // Any touch point counts, so a tap anywhere stops the draw while this menu is registered.
        return true;
    }

    @Override
    public void sendTouchInfo(float tX, float tY) {
    }

    @Override
    public void onPress(float tX, float tY) {
    }

    @Override
    public void onRelease(float tX, float tY) {
    }

    @Override
    public void onClick(float tX, float tY) {
        // Handles the stopping tap; removeTouchable(this) below keeps a second tap from creating
        // another NEXT button.
        showBubble();
        AVSound.getSoundPlayer().playSound(AVSound.TADA);
        m_Sparkles.startFall();
        // The radial takes the colour of the pip that was visible at the tap.
        m_Radials.setColor(m_CurrentPip);
        m_Stopped = true;
        AVScreen.removeTouchable(this);

        m_DoneBtn = new PipButtonNarrow("NEXT", GameColors.BLUE, 1f) {
            @Override
            public void onClick(float tX, float tY) {
                // m_Stopped keeps m_CurrentPip fixed after the tap, so the stored pip matches the
                // one shown.
                Settings.dailyLuckyPip = m_CurrentPip;
                // The weekly prize menu opens only when hasReset is set, the Facebook session is
                // logged in and the friend list has more than one entry; otherwise the leaderboard
                // opens.
                if (Settings.hasReset && m_Game.getBase().getFacebookManager().isLoggedIn()
                        && m_Game.getBase().getFacebookManager().getFriends().length > 1) {
                    m_Screen.changeToMenu(Menu.WEEKLY_PRIZE);
                } else {
                    m_Screen.changeToMenu(Menu.LEADERBOARD);
                }

                Settings.lastDailyPipTime = System.currentTimeMillis();
            }

        };
        m_DoneBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_DoneBtn.getWidth() / 2, m_Back.getY() + 85);
        // The button is registered here rather than in finishedEntry because the menu has already
        // finished entering by the time of the tap.
        AVScreen.addTouchable(m_DoneBtn);
        addChild(m_DoneBtn);

        removeChild(m_TapToStop);

    }

    private void showBubble() {
        Entity bubbleHold = new Entity();
        addChild(bubbleHold);

        AVSprite bubble = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleSmall01"));
        bubble.setScale(0.8f);
        bubbleHold.addChild(bubble);

        AVTextObject x2 = new AVTextObject(Assets.font, "x2");
        bubbleHold.addChild(x2);

        // The x2 label takes the colour of the chosen pip type.
        x2.setTint(Piece.getTypeColor(m_CurrentPip));
        x2.setPosition(bubble.getWidth() / 2 - 35, bubble.getHeight() / 2 - x2.getHeight() / 2);

        addChild(bubbleHold);

        // The bubble sits 30 units in from the back's right edge and 200 units above the pips.
        bubbleHold.setPosition(m_Back.getX() + m_Back.getWidth() - bubbleHold.getWidth() - 30,
                m_Pips[0].getY() + 200);

        // The bubble grows from scale 0 to 1 over 0.5 seconds with a bounce ease.
        ScaleTransition st = new ScaleTransition(bubbleHold);
        st.setStart(0, 0);
        st.setEnd(1, 1);
        st.setDuration(0.5f);
        st.setEase(new BounceEase());
        AVScreen.addTransition(st);

    }

    @Override
    public void update(float deltaTime, GameScreen gameScreen) {
        if (!m_Stopped) {
            m_ToNextPip -= deltaTime;
            if (m_ToNextPip < 0) {
                // The timer is reset to 0.1 rather than increased by it, so any overshoot is
                // dropped; a full cycle of seven pips takes about 0.7 seconds.
                m_ToNextPip = 0.1f;
                m_CurrentPip++;
                // Wrap around after the last of the seven pips.
                if (m_CurrentPip >= m_Pips.length) {
                    m_CurrentPip = 0;
                }
                for (int i = 0; i < m_Pips.length; i++) {
                    m_Pips[i].visible = i == m_CurrentPip;
                }
            }
        }
    }

    @Override
    public Menu getReturnMenu() {
        return Menu.DAILY_PIP;
    }

    @Override
    public void finishedEntry() {
        // The tap-anywhere handler is armed only after the entry transition completes.
        AVScreen.addTouchable(this);
        m_Screen.sendScreenView("daily pip");

    }

    @Override
    public void startExit() {
        AVScreen.removeUpdateable(m_Radials);
        AVScreen.removeTouchable(this);
        AVScreen.removeTouchable(m_DoneBtn);
    }

    @Override
    public void onTouchUp(float x, float y) {

    }
}
