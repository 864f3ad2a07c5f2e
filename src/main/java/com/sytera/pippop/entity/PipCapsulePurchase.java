/*
 * Shows a touchable panel built from the menu's scrolling-panel texture. Of the touch callbacks
 * only onPress acts: it sets a pressed flag and records the global y of the panel's origin at that
 * moment, while the rest do nothing.
 */
package com.sytera.pippop.entity;

import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;

public class PipCapsulePurchase extends Entity implements Touchable {

	private AVSprite m_Back;
	private double m_StartY;
	private boolean m_Pressing;

	public PipCapsulePurchase() {

		m_Back = new AVSprite(Assets.menu.getTextureRegion("menuScrollingPanel"));
		addChild(m_Back);

	}

	@Override
	public void sendTouchInfo(float tX, float tY) {

	}

	@Override
	public void onPress(float tX, float tY) {
		m_Pressing = true;
		m_StartY = getGlobal(new Point(0, 0)).y;
	}

	@Override
	public void onRelease(float tX, float tY) {

	}

	@Override
	public void onClick(float tX, float tY) {

	}

	@Override
	public void onTouchUp(float x, float y) {

	}

}
