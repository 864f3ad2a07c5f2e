/*
 * Shows a touchable panel built from the menu's scrolling-panel texture and keeps the position
 * index it was created with. Only onPress acts on touch, recording the global y of the panel's
 * origin at the moment of the press.
 */
package com.sytera.pippop.entity;

import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;

public class PipDropPurchase extends Entity implements Touchable {

	private AVSprite m_Back;
	private int m_Position;
	private double m_StartY;

	public PipDropPurchase(int position) {
		m_Position = position;
		m_Back = new AVSprite(Assets.menu.getTextureRegion("menuScrollingPanel"));
		addChild(m_Back);

	}

	@Override
	public void sendTouchInfo(float tX, float tY) {

	}

	@Override
	public void onPress(float tX, float tY) {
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
