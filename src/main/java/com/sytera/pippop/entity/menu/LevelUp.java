/*
 * Builds the level-up menu and grants the level's rewards in the constructor: it shows the level
 * read before GameUtility.incrementPlayerLevel() runs, adds that level's capsules, currency and
 * one random booster, and lays them out in three reward slots. finishedEntry then makes the NEXT
 * and SHARE buttons touchable and slides a second number onto the banner, read from Settings.level
 * again, while the old one spins away. The NEXT button picks the following menu from Settings
 * flags. startExit removes the touch registration that finishedEntry added.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.core.AnalyticsControl;
import com.sytera.facebook.FacebookInterface;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.GameValues;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.Capsule;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.entity.PipButtonNarrow;
import com.sytera.pippop.entity.SparkleLayer;
import com.sytera.pippop.entity.dropgame.DropPrizes;
import com.sytera.pippop.entity.menu.components.DailyRadial;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.text.AVGlowTextObject;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.MoveTransition;
import com.sytera.scene.transitions.RotationTransition;
import com.sytera.scene.transitions.TintTransition;
import com.sytera.translations.AVTranslation;

public class LevelUp extends PipMenu {
	/**
	 * Number shown at construction; after entry it is moved, rotated and faded out to make way for
	 * m_LevelNum2.
	 */
	private final AVGlowTextObject m_LevelNum;
	private final AVSprite m_Banner;
	private PipButtonNarrow m_PlayBtn, m_ShareBtn;
	private final DailyRadial m_Rad1, m_Rad2, m_Rad3;
	/**
	 * Created in finishedEntry, so it is null until entry has finished.
	 */
	private AVGlowTextObject m_LevelNum2;

	public LevelUp(final GameScreen aScreen, final float aYPos, final float aMaxY,
			final FacebookInterface aFacebook, final SparkleLayer sl, AnalyticsControl ga) {
		super(aScreen, aYPos, aMaxY);

		sl.startFall();

		// num
		if (Settings.level >= 101) {
			// Levels 101 and above show the translated "max" text instead of a number.
			m_LevelNum = new AVGlowTextObject(Assets.messageFont, Assets.messageGlowFont, AVTranslation.getTranslation("max"));
		} else {
			m_LevelNum = new AVGlowTextObject(Assets.messageFont, Assets.messageGlowFont, "" + Settings.level);
		}
		// m_LevelNum keeps the value read above, while everything after this call reads
		// Settings.level again, including the reward tables, which are indexed with level - 1.
		GameUtility.incrementPlayerLevel();
		m_Screen.updateTopBar();

		// title
		addTitle("LEVEL UP");
		AVSound.getSoundPlayer().playSound(AVSound.LEVEL_UP);

		ga.trackEvent("level up", "", "", Settings.level);

		// give rewards

		// capsules

		int num = GameValues.LEVEL_CAPSULE_REWARD[Settings.level - 1];

		// The reward tables are zero-based, so level 5 reads LEVEL_CAPSULE_REWARD[4]; a level of 0
		// or one past the table's end throws ArrayIndexOutOfBoundsException, and a reward of 0
		// adds no capsule.
		for (int i = 0; i < num; i++) {
			Settings.unopenedCapsules.add(new Capsule());
		}

		// Same index as the capsule table; the amount goes straight into Settings.money and is
		// shown as the middle slot's label.
		int xpNum = GameValues.LEVEL_REWARD[Settings.level - 1];

		Settings.money += xpNum;

		// sub title
		addSubTitle("level up sub", null);

		// banner

		m_Banner = new AVSprite(Assets.menu.getTextureRegion("menuLevelUpRibbon"));
		addChild(m_Banner);

		// Centred on m_Back horizontally (centre x minus half the width), 15 units below the
		// subtitle.
		m_Banner.setPosition(m_Back.getX() + m_Back.getWidth() / 2
				- m_Banner.getWidth() / 2, m_SubTitle.getY() - m_Banner.getHeight() - 15);

		addChild(m_LevelNum);
		m_LevelNum.setTint(GameColors.YELLOW);
		m_LevelNum.setScale(0.7f, 0.7f);
		// Sits 55 above the banner's bottom; finishedEntry slides m_LevelNum2 to this same point.
		m_LevelNum.setPosition(
				m_Banner.getX() + m_Banner.getWidth() / 2 - m_LevelNum.getWidth()
						/ 2, m_Banner.getY() + 55);

		// Horizontal centre of the panel; NEXT starts 10 to its right and SHARE ends 10 to its
		// left.
		float off = (m_Back.getX() + m_Back.getWidth() / 2);

		m_PlayBtn = new PipButtonNarrow("NEXT", GameColors.RED, 0.8f) {
			@Override
			public void onClick(final float aX, final float aY) {
				super.onClick(aX, aY);

				// Checks run in this order and the first true one wins: with no overtake, no new
				// tower level, the daily drop already played and three unopened capsules, NEXT
				// opens CAPSULE; BOOSTERS is the fallback.
				if (Settings.overTakenSomeOne) {
					m_Screen.changeToMenu(Menu.NEW_WEEKLY_BEST);
				} else if (Settings.hasNewTowerLevel) {
					m_Screen.changeToMenu(Menu.TOWER);
				} else if (!Settings.playedDailyDrop) {
					m_Screen.changeToMenu(Menu.MINI_GAME);
				} else if (Settings.unopenedCapsules.size() >= 3) {
					m_Screen.changeToMenu(Menu.CAPSULE);
				} else if (!Settings.hasRated) {
					m_Screen.changeToMenu(Menu.RATE);
				} else {
					m_Screen.changeToMenu(Menu.BOOSTERS);
				}
			}
		};
		m_PlayBtn.setPosition(10 + off, m_Back.getY() + 100);
		addChild(m_PlayBtn);

		m_ShareBtn = new PipButtonNarrow("SHARE", GameColors.FACEBOOK_BLUE,
				0.8f) {
			@Override
			public void onClick(final float aX, final float aY) {
				super.onClick(aX, aY);

				// A logged-out press only starts the login; nothing is posted until a later press
				// finds the user logged in.
				if (aFacebook.isLoggedIn()) {
					aFacebook
							.postMessage(
									AVTranslation.getTranslation("level up post title"),
									AVTranslation.getTranslation("level up post message"),
									null, "http://links.example/game");
				} else {
					aFacebook.login();
				}

			}
		};
		m_ShareBtn.setPosition(off - m_ShareBtn.getWidth() - 10,
				m_Back.getY() + 100);
		addChild(m_ShareBtn);

		AVSprite m_Back1 = new AVSprite(
				Assets.menu.getTextureRegion("menuBoosterButtonBackground"));

		AVSprite m_Back2 = new AVSprite(
				Assets.menu.getTextureRegion("menuBoosterButtonBackground"));
		AVSprite m_Back3 = new AVSprite(
				Assets.menu.getTextureRegion("menuBoosterButtonBackground"));

		m_Back1.setScale(1.15f);
		m_Back2.setScale(1.15f);
		m_Back3.setScale(1.15f);

		addChild(m_Back1);
		addChild(m_Back2);
		addChild(m_Back3);

		// fill

		m_Rad1 = new DailyRadial();
		addChild(m_Rad1);
		m_Rad2 = new DailyRadial();
		addChild(m_Rad2);
		m_Rad3 = new DailyRadial();
		addChild(m_Rad3);

		m_Rad1.setScale(0.28f, 0.28f);
		m_Rad2.setScale(0.28f, 0.28f);
		m_Rad3.setScale(0.28f, 0.28f);

		// The middle reward slot is centred on the panel, 60 above the top of the share button;
		// slots 1 and 3 sit 40 to either side at the same height.
		m_Back2.setPosition(m_Back.getX() + m_Back.getWidth() / 2
				- m_Back2.getWidth() / 2,
				m_ShareBtn.getY() + m_ShareBtn.getHeight() + 60);

		m_Back1.setPosition(m_Back2.getX() - m_Back1.getWidth() - 40,
				m_Back2.getY());
		m_Back3.setPosition(m_Back2.getX() + m_Back2.getWidth() + 40,
				m_Back2.getY());

		// Each radial sits at its slot's horizontal centre, 50 below the slot's top edge.
		m_Rad1.setPosition(m_Back1.getX() + m_Back1.getWidth() / 2,
				m_Back1.getY() + m_Back1.getHeight() - 50);
		m_Rad2.setPosition(m_Back2.getX() + m_Back2.getWidth() / 2,
				m_Back2.getY() + m_Back2.getHeight() - 50);
		m_Rad3.setPosition(m_Back3.getX() + m_Back3.getWidth() / 2,
				m_Back3.getY() + m_Back3.getHeight() - 50);

		// icons
		AVSprite icon1 = new AVSprite(
				Assets.menu.getTextureRegion("menuCapsuleIcon"));
		addChild(icon1);
		icon1.setPosition(
				m_Back1.getX() + m_Back1.getWidth() / 2 - icon1.getWidth() / 2,
				m_Back1.getY() + m_Back1.getHeight() - icon1.getHeight() - 10);

		// Label uses the capsule count from the level table above, for example "X2".
		AVGlowTextObject icon1Txt = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont, "X" + num);
		addChild(icon1Txt);

		icon1Txt.setTint(GameColors.PINK);

		icon1Txt.setScale(0.7f, 0.7f);

		icon1Txt.setPosition(m_Back1.getX() + m_Back1.getWidth() / 2
				- icon1Txt.getWidth() / 2, m_Back1.getY() + 20);

		// gems
		AVSprite xp = new AVSprite(Assets.menu.getTextureRegion("iconCurrency"));
		addChild(xp);
		xp.setScale(0.95f);
		xp.setPosition(
				m_Back2.getX() + m_Back2.getWidth() / 2 - xp.getWidth() / 2,
				m_Back2.getY() + m_Back2.getHeight() - xp.getHeight() - 10);

		AVGlowTextObject xpTxt = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont, "X" + xpNum);
		xpTxt.setTint(GameColors.BLUE);
		addChild(xpTxt);

		xpTxt.setScale(0.7f, 0.7f);

		xpTxt.setPosition(
				m_Back2.getX() + m_Back2.getWidth() / 2 - xpTxt.getWidth() / 2,
				m_Back2.getY() + 20);

		// random booster
		DropPrizes.Prize[] prizes = { DropPrizes.Prize.BOOSTER_10, DropPrizes.Prize.BOOSTER_9,
				DropPrizes.Prize.BOOSTER_8, DropPrizes.Prize.BOOSTER_7, DropPrizes.Prize.BOOSTER_6,
				DropPrizes.Prize.BOOSTER_5, DropPrizes.Prize.BOOSTER_4, DropPrizes.Prize.BOOSTER_3,
				DropPrizes.Prize.BOOSTER_2, DropPrizes.Prize.BOOSTER_1 };

		// Math.random() is below 1, so pos runs from 0 to 9 and is always a valid index; the same
		// prize is both shown and passed to DropPrizes.handlePrize.
		int pos = (int) (Math.random() * prizes.length);

		AVSprite boost = DropPrizes.getSpriteForPrize(prizes[pos]);
		DropPrizes.handlePrize(prizes[pos]);
		// Sizes the booster sprite against the currency icon: with an icon width of 80 and a
		// sprite width of 160, the scale is 0.5 * 1.1 = 0.55.
		float scale = xp.getWidth() / boost.getWidth();
		scale *= 1.1f;
		boost.setScale(scale, scale);
		boost.setPosition(
				m_Back3.getX() + m_Back3.getWidth() / 2 - boost.getWidth() / 2,
				m_Back3.getY() + m_Back3.getHeight() - boost.getHeight() - 10);

		addChild(boost);

		AVGlowTextObject onetimes = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont, "X1");
		onetimes.setTint(GameColors.ORANGE);
		addChild(onetimes);

		onetimes.setScale(0.7f, 0.7f);

		onetimes.setPosition(m_Back3.getX() + m_Back3.getWidth() / 2
				- onetimes.getWidth() / 2, m_Back3.getY() + 20);

	}

	@Override
	public void update(final float aDeltaTime, final GameScreen aScreen) {
		// Only the three radials animate per frame; the level numbers move through transitions
		// added in finishedEntry.
		m_Rad1.update(aDeltaTime);
		m_Rad2.update(aDeltaTime);
		m_Rad3.update(aDeltaTime);
	}

	@Override
	public Menu getReturnMenu() {
		return Menu.BOOSTERS;
	}

	@Override
	public void finishedEntry() {
		// The buttons become clickable only after entry finishes; startExit removes the same two.
		AVScreen.addTouchable(m_PlayBtn);
		AVScreen.addTouchable(m_ShareBtn);
		AVSound.getSoundPlayer().startMusic(AVSound.FANFARE_MUSIC);

		// make new level
		if (Settings.level >= 101) {
			// Built from Settings.level read after incrementPlayerLevel in the constructor, with
			// the same 101 cutoff for "max".
			m_LevelNum2 = new AVGlowTextObject(Assets.messageFont, Assets.messageGlowFont, AVTranslation.getTranslation("max"));
		} else {
			m_LevelNum2 = new AVGlowTextObject(Assets.messageFont, Assets.messageGlowFont, "" + Settings.level);
		}

		m_LevelNum2.setTint(GameColors.YELLOW);
		m_LevelNum2.setScale(0.7f, 0.7f);
		// Starts at the top of the screen and slides down to the banner line used by m_LevelNum,
		// centred by its own width (the new number may be wider, as 9 to 10).
		m_LevelNum2.setPosition(
				m_Banner.getX() + m_Banner.getWidth() / 2 - m_LevelNum2.getWidth()
						/ 2, AVGame.getScreenHeight());

		addChild(m_LevelNum2);

		MoveTransition mt = new MoveTransition(m_LevelNum2);

		mt.setEnd(m_Banner.getX() + m_Banner.getWidth() / 2
				- m_LevelNum2.getWidth() / 2,
				m_Banner.getY() + 55);
		mt.setDuration(0.5f);
		AVScreen.addTransition(mt);

		// The old number leaves only after the new one arrives: over one second it moves 200 right
		// and 100 down, rotates from 0 to -60 and its tint alpha goes from 1 to 0, with the three
		// transitions running side by side.
		mt.setOnComplete(new DelayedCode() {

			@Override
			public void codeToRun() {

				MoveTransition mt = new MoveTransition(m_LevelNum);

				mt.setEnd(m_LevelNum.getX() + 200, m_LevelNum.getY() - 100f);
				mt.setDuration(1f);
				AVScreen.addTransition(mt);

				RotationTransition rt = new RotationTransition(m_LevelNum);
				rt.setStart(0);
				rt.setEnd(-60);
				rt.setDuration(1f);

				AVScreen.addTransition(rt);

				TintTransition tt = new TintTransition(m_LevelNum);
				tt.setStartTint(1, 1, 1, 1);
				tt.setEndTint(1, 1, 1, 0);
				tt.setDuration(1f);

				AVScreen.addTransition(tt);
			}
		});

	}

	@Override
	public void startExit() {
		// Undoes the registration from finishedEntry so the buttons stop taking touches while the
		// menu leaves.
		AVScreen.removeTouchable(m_PlayBtn);
		AVScreen.removeTouchable(m_ShareBtn);
	}

}
