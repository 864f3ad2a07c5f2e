/*
 * One row of up to three prize slots, covering prize indices pos*3 to pos*3+2. A locked prize is
 * darkened and labelled "???", and an unlocked one shows its translated name. An unlocked prize
 * not yet inspected also gets an alert badge. onPress records the touch Y, and onRelease treats a
 * vertical move under 10 units as a tap. It then queues code that finds the tapped slot, stores
 * its index for the inspect menu, saves the parent menu's scroll and switches menus.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.CapsuleReward;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.translations.AVTranslation;

public class CapsulePrizeRow extends Entity implements Touchable {

	/**
	 * Slots whose prize fails CapsuleReward.canUse stay null, and both contains and the tap code
	 * skip them.
	 */
	private AVSprite[] m_Image;
	private int m_Start;
	private GameScreen m_Screen;
	private final CapsulePrizeMenu m_CapsuleMenu;

	public CapsulePrizeRow(int pos, GameScreen screen, CapsulePrizeMenu capsulePrizeMenu) {
		m_Screen = screen;
		m_CapsuleMenu = capsulePrizeMenu;
		m_Image = new AVSprite[3];
		// Index of the first prize in this row; for example row 2 covers prizes 6, 7 and 8.
		m_Start = pos * 3;
		for (int i = 0; i < 3; i++) {
			int index = pos * 3 + i;
			if (CapsuleReward.canUse(index)) {
				m_Image[i] = new AVSprite(CapsuleReward.getPrizeImage(CapsuleReward.Prize.values()[index]));
				addChild(m_Image[i]);

				// Scale each image to a height of 200; a 400-high image gets 0.5.
				float sc = 200 / m_Image[i].getHeight();
				m_Image[i].setScale(sc);

				m_Image[i].setPosition(i * m_Image[i].getWidth(), 25);

				// A count of 0 means the prize is still locked.
				if (Settings.unlockedCapsule[index] == 0) {
					m_Image[i].setTint(0, 0, 0, 0.5f);
					AVTextObject name = new AVTextObject(Assets.font, AVTranslation.getTranslation("???"));
					name.setScale(0.5f, 0.5f);
					addChild(name);
					name.setPosition(m_Image[i].getX() + m_Image[i].getWidth() / 2 - name.getWidth() / 2, 21);
				} else {
					AVTextObject name = new AVTextObject(Assets.font,
							AVTranslation.getTranslation(CapsuleReward.names[index]));
					name.setScale(0.5f, 0.5f);
					addChild(name);
					name.setPosition(m_Image[i].getX() + m_Image[i].getWidth() / 2 - name.getWidth() / 2, 21);
				}
			}
			if (Settings.unlockedCapsule[index] > 0 && !Settings.inspectedCapsule[index]) {
				AVSprite alert = new AVSprite(Assets.menu.getTextureRegion("alert circle"));
				addChild(alert);
				alert.setPosition(m_Image[i].getX() + m_Image[i].getWidth() - alert.getWidth() - 10, m_Image[i].getY() + 30);
			}
		}
	}

	/**
	 * The hit area is the union of the slot images only; gaps and labels do not count.
	 */
	@Override
	public boolean contains(float tX, float tY) {
		for (int i = 0; i < m_Image.length; i++) {
			if (m_Image[i] != null) {
				if (m_Image[i].contains(tX, tY)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void sendTouchInfo(float tX, float tY) {
	}

	/**
	 * Written by onPress and compared in onRelease to tell a tap from a scroll drag.
	 */
	private float m_StartY;

	@Override
	public void onPress(float tX, float tY) {
		m_StartY = tY;
	}

	@Override
	public void onRelease(float tX, float tY) {
		// Only a tap (not a scroll drag) opens the prize
		if (Math.abs(tY - m_StartY) < 10) {

			// The menu change is queued as a transition on AVScreen instead of running inside the
			// touch callback.
			CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {

				@Override
				public void codeToRun() {
					for (int i = 0; i < m_Image.length; i++) {
						if (m_Image[i] != null) {
							if (m_Image[i].contains(tX, tY)) {
								// If no image contains the release point, s_StartIndex keeps its
								// previous value.
								InspectPrizeMenu.s_StartIndex = m_Start + i;
							}
						}
					}

					// The scroll is saved before the menu changes so the rebuilt collection menu
					// reopens at the same offset.
					m_CapsuleMenu.storeScrollPosition();

					m_Screen.changeToMenu(PipMenu.Menu.INSPECT_CAPSULE_PRIZE);

					AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
				}
			});
			AVScreen.addTransition(cd);

		}
	}

	@Override
	public void onClick(float tX, float tY) {
	}

	@Override
	public void onTouchUp(float x, float y) {

	}

}
