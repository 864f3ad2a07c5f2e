/*
 * Builds the prize collection screen: a vertical scroll holding rows of three prize images, shown
 * between a top and a bottom mask sprite, above a bar that fills with the toy bonus score. The
 * static m_ScrollPosition carries the scroll offset from one instance to the next. A row calls
 * storeScrollPosition before opening the inspect menu, and the next constructor restores that
 * offset and then clears it. The scroll is registered as updateable when the menu is built, as
 * touchable only once entry finishes, and is removed from both when exit starts.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.math.AVMathFunctions;
import com.sytera.math.Rectangle;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.CapsuleReward;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.scroll.AVVerticalScroll;
import com.sytera.scene.text.AVGlowTextObject;
import com.sytera.scene.text.AVText;
import com.sytera.scene.text.AVWrappingTextObject;
import com.sytera.texture.AVTextureRegion;
import com.sytera.translations.AVTranslation;

public class CapsulePrizeMenu extends PipMenu {

	/**
	 * Static, so it outlives each menu instance; it stays 0 unless storeScrollPosition has run
	 * since the last construction.
	 */
	private static float m_ScrollPosition;
	private AVVerticalScroll m_Scroll;

	@Override
	public Menu getReturnMenu() {
		return Menu.CAPSULE_REWARDS;
	}

	public CapsulePrizeMenu(GameScreen screen, float yPos, float maxY) {
		super(screen, yPos, maxY, Menu.CAPSULE);

		Assets.inCapsuleArea = true;

		Assets.testLoadCapsule();

		Settings.seenLatestToys = true;

		Entity coverLayer = new Entity();
		Entity scrollLayer = new Entity();
		addChild(scrollLayer);
		addChild(coverLayer);

		// The masks are added after scrollLayer, so in child order they sit above rows that scroll
		// past the window edges.
		AVSprite top = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleMaskTop"));
		addChild(top);
		top.setPosition(m_Back.getX(), m_Back.getY() + m_Back.getHeight() - top.getHeight());
		AVSprite base = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleMaskBottom"));
		addChild(base);
		base.setPosition(m_Back.getX(), m_Back.getY());

		addTitle("collection");
		addSubTitle("new toys", null);

		// The height of the visible window is the gap between the top mask's bottom edge and the
		// base mask's top edge.
		float collisionHeight = top.getY() - (base.getY() + base.getHeight());
		m_Scroll = new AVVerticalScroll(1350,
				new Rectangle(-m_Back.getWidth() / 2, -collisionHeight, m_Back.getWidth(), collisionHeight));

		scrollLayer.addChild(m_Scroll);
		// The row count is the prize count divided by 3, rounded up; for example 10 prizes give 4
		// rows, and the last row has one slot.
		for (int i = 0; i < Math.ceil(CapsuleReward.Prize.values().length / 3f); i++) {
			CapsulePrizeRow row = new CapsulePrizeRow(i, screen, CapsulePrizeMenu.this);
			m_Scroll.addChild(row);
			// Row i sits at -(i+1) row heights, so row 0 hangs just below the scroll origin and
			// later rows stack further down.
			row.setPosition(-row.getWidth() / 2, -(i + 1) * row.getHeight());
		}
		AVScreen.addUpdateable(m_Scroll);

		m_Scroll.setPosition(m_Back.getX() + m_Back.getWidth() / 2, top.getY());

		// Restore the saved offset, then reset it so that an opening not coming back from the
		// inspect menu starts at the top.
		m_Scroll.setScroll(m_ScrollPosition);

		m_ScrollPosition = 0;

		AVSprite cap = new AVSprite(Assets.menu.getTextureRegion("menuPodWithArrow"));
		addChild(cap);

		AVSprite back = new AVSprite(Assets.menu.getTextureRegion("menuPodBonusDisplayBack"));
		addChild(back);

		// The fill ratio is the bonus score over 100000; for example 25000 gives 0.25, so the fill
		// region is cut to a quarter of its width.
		float perc = (float) GameUtility.getToyBonusScore() / 100000;
		// A copy is trimmed instead of the region returned by the atlas.
		AVTextureRegion barReg = Assets.menu.getTextureRegion("menuPodBonusDisplayFill").copy();
		barReg.setRegionWidth((int) (barReg.getRegionWidth() * perc));

		AVSprite bar = new AVSprite(barReg);
		bar.setTint(GameColors.PINK);
		addChild(bar);

		AVSprite topper = new AVSprite(Assets.menu.getTextureRegion("menuPodBonusDisplayFront"));
		addChild(topper);

		back.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - back.getWidth() / 2, m_Back.getY() + 85);
		topper.setPosition(back.getX(), back.getY());
		// The fill is inset 12 by 13 units inside the back frame, and the front sprite added after
		// it overlays the same spot.
		bar.setPosition(back.getX() + 12, back.getY() + 13);
		cap.setPosition(back.getX() - cap.getWidth() - 20, m_Back.getY() + 90);

		float bScale = 0.5f;
		AVWrappingTextObject bonus = new AVWrappingTextObject(Assets.font, AVTranslation.getTranslation("bonus points"),
				150 / bScale);
		bonus.setScale(bScale, bScale);
		bonus.setJustification(AVText.Justification.CENTER);
		bonus.setPosition(m_Back.getX() + m_Back.getWidth() - bonus.getWidth() - 50, m_Back.getY() + 105);
		addChild(bonus);

		// If the half-scaled label is still wider than 158, measure it at scale 1 and scale it to
		// exactly 158; a natural width of 400 gives 0.395.
		if (bonus.getWidth() > 158) {
			bonus.setScale(1, 1);
			bonus.setScale(158 / bonus.getWidth(), 158 / bonus.getWidth());
			bonus.setPosition(m_Back.getX() + m_Back.getWidth() - bonus.getWidth() - 10, m_Back.getY() + 120);
		}

		AVGlowTextObject bonusAmount = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont,
				AVMathFunctions.commaCoder(GameUtility.getToyBonusScore()));
		bonusAmount.setTint(GameColors.PINK);
		bonusAmount.setScale(0.6f, 0.6f);
		addChild(bonusAmount);

		bonusAmount.setPosition(back.getX() + back.getWidth() / 2 - bonusAmount.getWidth() / 2,
				back.getY() + back.getHeight() / 2 - bonusAmount.getHeight() / 2);
	}

	@Override
	public void finishedEntry() {
		super.finishedEntry();
		// Touch is enabled only after the entry transition completes, and the screen view is
		// reported at the same moment.
		m_Screen.sendScreenView("pod shelf");
		AVScreen.addTouchable(m_Scroll);
	}

	@Override
	public void startExit() {
		super.startExit();
		AVScreen.removeTouchable(m_Scroll);
		AVScreen.removeUpdateable(m_Scroll);
	}

	@Override
	public void update(float deltaTime, GameScreen gameScreen) {
	}

	/**
	 * Called by a row just before it switches to the inspect menu, so the next constructor can
	 * restore this offset.
	 */
	public void storeScrollPosition() {
		m_ScrollPosition = m_Scroll.getScroll();
	}
}
