/*
 * Builds the settings panel: music and sound sliders, a notification toggle, a sign-in/sign-out
 * button, a rules button, and left/right arrows that step through the m_Flags language table. The
 * constructor lays the controls out top to bottom from the title. It then calls setFlag, which
 * writes Settings.currentLanguage, switches the translation language, swaps the flag sprite and
 * resets each label's text. Controls become touchable only in finishedEntry and stop being
 * touchable in startExit, so input is accepted only between those two calls.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.network.ServerManager;
import com.sytera.pippop.entity.PipButtonWide;
import com.sytera.pippop.entity.PipSlider;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.buttons.ToggleButton;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.texture.AVTextureRegion;
import com.sytera.translations.AVTranslation;

public class SettingsMenu extends PipMenu {

	private PipSlider m_MusicSlider;
	private PipSlider m_SfxSlider;
	private PipButtonWide m_RulesBtn;
	private PipButtonWide m_FacebookBtn;

	private AVTextObject m_NotificationText;
	private ToggleButton m_NotificationBtn;

	private AVGame m_Game;

	private ScaleButton m_LeftBtn;
	private ScaleButton m_RightBtn;
	private Entity m_Flag;

	/**
	 * Each row pairs the name handed to AVTranslation.setLanguage with the texture-region name of
	 * its flag; the row index is the value kept in Settings.currentLanguage, so reordering rows
	 * changes which language a saved index selects.
	 */
	private String[][] m_Flags = { { "English", "langEnglish" }, { "Spanish", "langSpanish" }, { "French", "langFrench" }, { "Italian", "langItalian" }, { "German", "langGerman" }, { "Japanese", "langJapanese" },
			{ "Chinese", "langChinese" }, { "Portugese", "langPortugese" }, { "Russian", "langRussian" }, { "Korean", "langKorean" } };

	public SettingsMenu(GameScreen tScreen, float tYPos, float tMaxY, AVGame tGame) {
		super(tScreen, tYPos, tMaxY, Menu.BOOSTERS);

		m_Game = tGame;

		addTitle("SETTINGS");

		// Horizontal centre of the back panel; the controls below are placed on or around it.
		float cenX = m_Back.getX() + m_Back.getWidth() / 2.f;

		m_MusicSlider = new PipSlider(true);
		// The music slider sits left of centre, 80 below the title, and the sound-effects slider
		// sits to its right at the same height.
		m_MusicSlider.setPosition(cenX - m_MusicSlider.getWidth() / 2.f - 25, m_Title.getY() - 80);
		addChild(m_MusicSlider);

		m_SfxSlider = new PipSlider(false);
		m_SfxSlider.setPosition(cenX + m_SfxSlider.getWidth() / 2.f + 25, m_MusicSlider.getY());
		addChild(m_SfxSlider);

		m_RulesBtn = new PipButtonWide("RULES", GameColors.PINK, 0.75f) {
			@Override
			public void onClick(float tX, float tY) {
				super.onClick(tX, tY);
				m_Screen.changeToMenu(Menu.HOW_TO_PLAY);
			}
		};

		addChild(m_RulesBtn);

		// The label follows the login state at build time; setFlag recomputes it the same way
		// whenever the language changes.
		String btnTxt = "SIGN IN";
		if (m_Game.getBase().getFacebookManager().isLoggedIn()) {
			btnTxt = "SIGN OUT";
		}

		m_FacebookBtn = new PipButtonWide(btnTxt, GameColors.FACEBOOK_BLUE, 0.8f) {
			@Override
			public void onClick(float tX, float tY) {
				super.onClick(tX, tY);
				AVSound.getSoundPlayer().startMusic(AVSound.MENU_MUSIC);
				// Login is deferred until the current transition ends, and only then is the
				// sign-in menu opened.
				if (!m_Game.getBase().getFacebookManager().isLoggedIn()) {
					m_Game.addDelayed(new CodeOnEndOfTransition(new DelayedCode() {
						@Override
						public void codeToRun() {
							m_Game.getBase().getFacebookManager().login();
							m_Screen.changeToMenu(Menu.SIGN_IN);
						}
					}));

				} else {
					// Cloud data is read and uploaded before logging out and before local settings
					// are cleared, so the upload carries the player's current state rather than
					// the cleared one.
					ServerManager.sendSaveData(Settings.getCloudData());
					m_Game.getBase().getFacebookManager().logout();
					m_FacebookBtn.setText("SIGN IN");
					ServerManager.clearLocalSettings();
				}
			}
		};
		addChild(m_FacebookBtn);

		m_NotificationText = new AVTextObject(Assets.font, AVTranslation.getTranslation("NOTIFICATIONS"));
		m_NotificationText.setScale(0.6f, 0.6f);
		addChild(m_NotificationText);

		// Provisional position; it is replaced below once the toggle's size and place are known.
		m_NotificationText.setPosition(cenX - m_FacebookBtn.getWidth() / 2.f, m_MusicSlider.getY() - m_NotificationText.getHeight() - 50);

		m_NotificationBtn = new ToggleButton(Assets.menu.getTextureRegion("buttonCrossGreen"), Assets.menu.getTextureRegion("buttonTickGreen"), Settings.useNotifications) {

			@Override
			public void onToggle(boolean tIsOn) {
				AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
				if (tIsOn) {
					// The stored setting simply mirrors the toggle's new state.
					Settings.useNotifications = true;
				} else {
					Settings.useNotifications = false;
				}
			}

			// The label also counts as part of the toggle's touch area
			@Override
			public boolean contains(float x, float y) {
				return m_NotificationText.contains(x, y) || super.contains(x, y);

			}
		};

		addChild(m_NotificationBtn);

		// The toggle is right-aligned and the label left-aligned to the edges of m_FacebookBtn's
		// width, so this row spans the same width as the wide buttons, 50 below the sliders.
		m_NotificationBtn.setPosition(cenX + m_FacebookBtn.getWidth() / 2.f - m_NotificationBtn.getWidth(), m_MusicSlider.getY() - m_NotificationBtn.getHeight() - 50);
		// Vertically centres the label on the toggle.
		m_NotificationText.setPosition(cenX - m_FacebookBtn.getWidth() / 2.f, m_NotificationBtn.getY() + m_NotificationBtn.getHeight() / 2.f - m_NotificationText.getHeight() / 2.f);

		// The two wide buttons stack downward below the toggle row with a gap of 15 each.
		m_FacebookBtn.setPosition(cenX - m_FacebookBtn.getWidth() / 2.f, m_NotificationBtn.getY() - m_FacebookBtn.getHeight() - 15);
		m_RulesBtn.setPosition(cenX - m_RulesBtn.getWidth() / 2.f, m_FacebookBtn.getY() - m_RulesBtn.getHeight() - 15);

		// Must run after the notification label and both wide buttons exist, because setFlag
		// rewrites their text; the arrow buttons are not used by it.
		setFlag(Settings.currentLanguage);

		AVTextureRegion region = Assets.pieces.getTextureRegion("menuButtonNext");

		m_LeftBtn = new ScaleButton(region, 15f) {
			@Override
			public void onClick(float tX, float tY) {
				super.onClick(tX, tY);
				AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
				setFlag(Settings.currentLanguage - 1);

			}
		};

		m_RightBtn = new ScaleButton(region, 15f) {
			@Override
			public void onClick(float tX, float tY) {
				super.onClick(tX, tY);
				AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
				setFlag(Settings.currentLanguage + 1);

			}
		};

		addChild(m_LeftBtn);
		addChild(m_RightBtn);
		// Both arrows share one texture; mirroring this one horizontally makes it face opposite to
		// the left arrow.
		m_RightBtn.setScale(-1, 1);

		// The arrows sit 280 either side of the panel centre at the same height as the flag, which
		// setFlag centres between them.
		m_LeftBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2.f - 280, m_Back.getY() + 120);
		m_RightBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2.f + 280, m_Back.getY() + 120);

	}

	/**
	 * An index one step outside the table wraps to the opposite end: with 10 rows, stepping left
	 * from 0 gives -1, which becomes 9, and stepping right from 9 gives 10, which becomes 0.
	 */
	private void setFlag(int tLang) {
		int lang = tLang;

		// Wrap around the language list
		if (lang < 0) {
			lang = m_Flags.length - 1;
		} else if (lang >= m_Flags.length) {
			lang = 0;
		}

		Settings.currentLanguage = lang;

		// The translation language is switched before any label is rewritten below, so the lookups
		// that follow use the new language.
		AVTranslation.setLanguage(m_Flags[lang][0]);

		// The previous flag is removed first so the flags don't stack.
		if (m_Flag != null) {
			removeChild(m_Flag);
		}
		// A fresh sprite is built from the texture-region name in column 1 of m_Flags and centred
		// horizontally on the panel.
		Entity flag = new AVSprite(Assets.menu.getTextureRegion(getFlag(lang)));
		m_Flag = flag;

		addChild(flag);

		flag.setPosition(m_Back.getX() + m_Back.getWidth() / 2.f - flag.getWidth() / 2.f, m_Back.getY() + 120);

		// Each visible label is set again so it shows in the newly chosen language; the
		// notification label is looked up explicitly through AVTranslation.
		setTitle("SETTINGS");

		m_NotificationText.setText(AVTranslation.getTranslation("NOTIFICATIONS"));

		m_RulesBtn.setText("RULES");

		String btnTxt = "SIGN IN";
		if (m_Game.getBase().getFacebookManager().isLoggedIn()) {
			btnTxt = "SIGN OUT";
		}

		m_FacebookBtn.setText(btnTxt);
	}

	/**
	 * Expects an index already wrapped into range; it is only called from setFlag after wrapping.
	 */
	private String getFlag(int i) {
		return m_Flags[i][1];
	}

	/**
	 * Nothing changes per frame; all behaviour here is driven by control callbacks.
	 */
	@Override
	public void update(float deltaTime, GameScreen gameScreen) {

	}

	@Override
	public Menu getReturnMenu() {
		return Menu.SETTINGS;
	}

	/**
	 * Registers the seven controls for touch only after the entry transition finishes, and records
	 * a settings screen view.
	 */
	@Override
	public void finishedEntry() {
		super.finishedEntry();

		m_Screen.sendScreenView("settings");

		AVScreen.addTouchable(m_FacebookBtn);
		AVScreen.addTouchable(m_NotificationBtn);
		AVScreen.addTouchable(m_RulesBtn);
		AVScreen.addTouchable(m_MusicSlider);
		AVScreen.addTouchable(m_SfxSlider);
		AVScreen.addTouchable(m_LeftBtn);
		AVScreen.addTouchable(m_RightBtn);

	}

	/**
	 * Unregisters the same seven controls at the start of the exit transition, matching
	 * finishedEntry, so no control reacts while the menu animates out.
	 */
	@Override
	public void startExit() {
		super.startExit();

		AVScreen.removeTouchable(m_FacebookBtn);
		AVScreen.removeTouchable(m_NotificationBtn);
		AVScreen.removeTouchable(m_RulesBtn);
		AVScreen.removeTouchable(m_MusicSlider);
		AVScreen.removeTouchable(m_SfxSlider);
		AVScreen.removeTouchable(m_LeftBtn);
		AVScreen.removeTouchable(m_RightBtn);

	}
}
