/*
 * Builds the pause overlay: music and sound sliders near the title, and three buttons stacked
 * upward from the bottom of the backdrop (rules, exit, resume). The fromMainGame flag chooses
 * which game's resume menu to open, which music call and analytics label exit uses, and which
 * screen view is reported. Nothing takes touch until finishedEntry registers the five controls,
 * and startExit removes the same five.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.core.AnalyticsControl;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.entity.PipButtonWide;
import com.sytera.pippop.entity.PipSlider;
import com.sytera.pippop.screens.GameScreen;

public class PauseMenu extends PipMenu {
    private PipButtonWide m_ExitBtn, m_ResumeBtn, m_RulesBtn;
    private boolean m_FromMainGame;
    private PipSlider m_MusicSlider, m_SfxSlider;

    public PauseMenu(GameScreen screen, float yPos, float maxY, boolean fromMainGame, final AnalyticsControl analytics) {
        super(screen, yPos, maxY);
        m_FromMainGame = fromMainGame;

        addTitle("PAUSED!");

        // Horizontal centre of the backdrop. The music slider is shifted left of it and the sound
        // slider right of it, each by half its width plus 25, and both sit 80 below the title.
        final float offset = m_Back.getX() + m_Back.getWidth() / 2;

        // music slider
        m_MusicSlider = new PipSlider(true);
        m_MusicSlider.setPosition(offset - m_MusicSlider.getWidth() / 2 - 25, m_Title.getY() - 80);
        addChild(m_MusicSlider);

        // sfx slider
        m_SfxSlider = new PipSlider(false);
        m_SfxSlider.setPosition(offset + m_SfxSlider.getWidth() / 2 + 25, m_MusicSlider.getY());
        addChild(m_SfxSlider);

        m_RulesBtn = new PipButtonWide("RULES", GameColors.PINK, .75f) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                m_Screen.changeToMenu(Menu.HOW_TO_PLAY);
            }
        };
        addChild(m_RulesBtn);
        // The stack is built bottom-up, each button 40 above the top of the one below. For
        // example, with buttons 60 high, rules sits at backdrop bottom +130, exit at +230 and
        // resume at +330.
        m_RulesBtn.setPosition(offset - m_RulesBtn.getWidth() / 2, m_Back.getY() + 130);

        m_ExitBtn = new PipButtonWide("EXIT", GameColors.RED, .8f) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                m_Screen.changeToMenu(Menu.BOOSTERS);
                // The main game switches to the menu music; the drop game resumes the music it
                // paused. The analytics label records which game was quit.
                if (fromMainGame) {
                    AVSound.getSoundPlayer().startMusic(AVSound.MENU_MUSIC);
                    analytics.trackEvent("quit main", "", "", 0);
                }
                else {
                    AVSound.getSoundPlayer().resumeMusic(true);
                    analytics.trackEvent("quit drop", "", "", 0);
                }
            }
        };
        addChild(m_ExitBtn);
        m_ExitBtn.setPosition(offset - m_ExitBtn.getWidth() / 2, m_RulesBtn.getY() + m_RulesBtn.getHeight() + 40);

        m_ResumeBtn = new PipButtonWide("RESUME", GameColors.GREEN, .8f) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                // Resume must reopen the game that was paused, so it uses the same flag that
                // getReturnMenu uses.
                if (fromMainGame) {
                    m_Screen.changeToMenu(Menu.GAME_RESUME);
                }
                else {
                    m_Screen.changeToMenu(Menu.DROP_GAME_RESUME);
                }
            }
        };
        addChild(m_ResumeBtn);
        m_ResumeBtn.setPosition(offset - m_ExitBtn.getWidth() / 2, m_ExitBtn.getY() + m_ExitBtn.getHeight() + 40);
    }

    @Override
    public PipMenu.Menu getReturnMenu() {
        // Going back from pause leads to the same resume menu as the resume button.
        return m_FromMainGame ? Menu.GAME_RESUME : Menu.DROP_GAME_RESUME;
    }

    @Override
    public void update(float deltaTime, GameScreen gameScreen) {
    }

    @Override
    public void finishedEntry() {

        if (m_FromMainGame) {
            m_Screen.sendScreenView("pause main");
        }
        else {
            m_Screen.sendScreenView("pause drop");
        }
        // Registered only once entry is finished, so the controls cannot be pressed while the menu
        // is still moving in.
        AVScreen.addTouchable(m_ExitBtn);
        AVScreen.addTouchable(m_ResumeBtn);
        AVScreen.addTouchable(m_RulesBtn);
        AVScreen.addTouchable(m_MusicSlider);
        AVScreen.addTouchable(m_SfxSlider);
    }

    @Override
    public void startExit() {
        AVScreen.removeTouchable(m_ExitBtn);
        AVScreen.removeTouchable(m_ResumeBtn);
        AVScreen.removeTouchable(m_RulesBtn);
        AVScreen.removeTouchable(m_MusicSlider);
        AVScreen.removeTouchable(m_SfxSlider);
    }
}
