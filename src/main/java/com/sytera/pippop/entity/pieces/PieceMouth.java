/*
 * Shows one of four mouth sprites for a piece and keeps it at a body-scaled height. The
 * constructor and setType load one sprite per name in m_Names, centered on the origin, and show
 * HAPPY. setMouthType switches the visible sprite, and update moves it and stores the scale and
 * position that setMouthType reuses.
 */
package com.sytera.pippop.entity.pieces;

import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Layer;

public class PieceMouth extends Layer {

	private AVSprite[] m_Sprites;
	private Point[] m_Position = { new Point(0, 30), new Point(0, 30),
			new Point(0, 30), new Point(0, 30), new Point(0, 30),
			new Point(0, 30), new Point(0, 30), new Point(0, 30) };
	/**
	 * The order must match MouthType, because the ordinal indexes both this array and m_Sprites.
	 */
	private String m_Names[] = { "MouthBig", "MouthHappy", "MouthSad",
			"MouthSmall" };
	private int m_Type;
	private String m_Color;
	private int m_Current;
	private float m_YPos;
	private float m_Scale;

	public void setType(int type, String color) {
		m_Type = type;
		m_Color = color;
		// Reloads the textures of the existing sprites; no sprites are added.
		for (int i = 0; i < m_Names.length; i++) {
			m_Sprites[i].setTextureRegion(Assets.pieces
					.getTextureRegion(m_Color + m_Names[i]));
			m_Sprites[i].setPosition(-m_Sprites[i].getWidth() / 2.0f,
					-m_Sprites[i].getHeight() / 2.0f);
			m_Sprites[i].visible = false;
		}

		m_Current = MouthType.HAPPY.ordinal();
		m_Sprites[m_Current].visible = true;
	}

	public PieceMouth(int type, String color) {
		m_Type = type;
		m_Color = color;

		m_Sprites = new AVSprite[4];

		for (int i = 0; i < m_Names.length; i++) {
			m_Sprites[i] = new AVSprite(Assets.pieces.getTextureRegion(m_Color
					+ m_Names[i]));
			m_Sprites[i].setPosition(-m_Sprites[i].getWidth() / 2.0f,
					-m_Sprites[i].getHeight() / 2.0f);

			addChild(m_Sprites[i]);
			m_Sprites[i].visible = false;
		}

		m_Current = MouthType.HAPPY.ordinal();
		m_Sprites[m_Current].visible = true;
	}

	public void setMouthType(MouthType type) {
		for (int i = 0; i < m_Names.length; i++)
			m_Sprites[i].visible = false;

		m_Current = type.ordinal();
		m_Sprites[m_Current].visible = true;
		// Update moves only the current sprite, so a newly shown one is placed here from the last
		// stored body values; before any update these are 0.
		m_Sprites[m_Current].setPosition(
				m_Sprites[m_Current].getX(),
				m_YPos + (float) (m_Position[m_Type].y * m_Scale));
	}

	public void update(float bodyScale, float bodyPos) {
		this.m_Scale = bodyScale;
		m_YPos = bodyPos;

		// y is 30 times the scale plus the body position for every type: scale 1.0 and position 5
		// give 35.
		m_Sprites[m_Current].setPosition(m_Sprites[m_Current].getX(),
				(float) (m_Position[m_Type].y * bodyScale) + bodyPos);
	}

	public enum MouthType {
		BIG, HAPPY, SAD, SMALL
	}
}
