/*
 * Shows the bonus points explanation: three capsule icons stacked down the panel, each with a
 * tinted value label, a centred max line and an OK button that goes to the boosters menu. The done
 * flag is set as soon as the menu is built. The OK button accepts touches only between
 * finishedEntry and startExit.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.core.AnalyticsControl;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.PipButtonWide;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.text.AVGlowTextObject;
import com.sytera.translations.AVTranslation;

public class CapsuleTutorial extends PipMenu {

	private final PipButtonWide m_OKBtn;

	public CapsuleTutorial(GameScreen screen, float yPos, float maxY, AnalyticsControl analyticsManager) {
		super(screen, yPos, maxY, Menu.BOOSTERS);
		analyticsManager.sendScreenView("capsule tutorial");

		// Set in the constructor, before OK is pressed, so leaving by any route still counts the
		// tutorial as seen.
		Settings.capsuleTutorialDone = true;
		addTitle("bonus points");
		addSubTitle("pod val", new String[] {});

		AVSprite cap1 = new AVSprite(Assets.menu.getTextureRegion("menuCapsuleIconBorder"));
		AVSprite cap2 = new AVSprite(Assets.menu.getTextureRegion("menuCapsuleIconBorder"));
		AVSprite cap3 = new AVSprite(Assets.menu.getTextureRegion("menuCapsuleIconBorder"));
		addChild(cap1);
		addChild(cap2);
		addChild(cap3);
		// The icons step down 80 units at a time, at heights 500, 420 and 340 above the panel
		// bottom.
		cap1.setPosition(m_Back.getX() + 100, m_Back.getY() + 500);
		cap2.setPosition(m_Back.getX() + 100, m_Back.getY() + 420);
		cap3.setPosition(m_Back.getX() + 100, m_Back.getY() + 340);

		AVGlowTextObject t1, t2, t3, max;

		t1 = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont, AVTranslation.getTranslation("pod val 1"));
		t2 = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont, AVTranslation.getTranslation("pod val 2"));
		t3 = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont, AVTranslation.getTranslation("pod val 3"));
		max = new AVGlowTextObject(Assets.scoreFont, Assets.scoreGlowFont, AVTranslation.getTranslation("pod max"));

		t1.setScale(0.7f, 0.7f);
		t2.setScale(0.7f, 0.7f);
		t3.setScale(0.7f, 0.7f);
		max.setScale(0.7f, 0.7f);

		addChild(t1);
		addChild(t2);
		addChild(t3);
		addChild(max);

		// Each label gets its own colour in the order red, orange and green, and the max line is
		// purple.
		t1.setTint(GameColors.RED);
		t2.setTint(GameColors.ORANGE);
		t3.setTint(GameColors.GREEN);
		max.setTint(GameColors.PURPLE);

		// Each label sits 30 units right of its icon and is vertically centred on it.
		t1.setPosition(cap1.getX() + cap1.getWidth() + 30, cap1.getY() + cap1.getHeight() / 2 - t1.getHeight() / 2);
		t2.setPosition(cap1.getX() + cap2.getWidth() + 30, cap2.getY() + cap2.getHeight() / 2 - t2.getHeight() / 2);
		t3.setPosition(cap3.getX() + cap3.getWidth() + 30, cap3.getY() + cap3.getHeight() / 2 - t3.getHeight() / 2);

		// The max line is centred horizontally, below the three icons.
		max.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - max.getWidth() / 2, m_Back.getY() + 250);

		// The anonymous subclass runs the button's own click handling first and then switches to
		// the boosters menu.
		m_OKBtn = new PipButtonWide("ok", GameColors.BLUE, 1f) {
			@Override
			public void onClick(float tX, float tY) {
				super.onClick(tX, tY);

				m_Screen.changeToMenu(Menu.BOOSTERS);
			}
		};
		addChild(m_OKBtn);
		m_OKBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_OKBtn.getWidth() / 2, m_Back.getY() + 85);

	}

	@Override
	protected void finishedEntry() {
		super.finishedEntry();

		// The button becomes touchable only once the entry transition finishes.
		AVScreen.addTouchable(m_OKBtn);
	}

	@Override
	public void startExit() {
		super.startExit();

		// Deregistered at exit so the button cannot be pressed while the menu leaves.
		AVScreen.removeTouchable(m_OKBtn);
	}

	@Override
	public void update(float deltaTime, GameScreen gameScreen) {

	}

	@Override
	public Menu getReturnMenu() {
		// Going back leads to the same boosters menu as pressing OK.
		return Menu.BOOSTERS;
	}
}
