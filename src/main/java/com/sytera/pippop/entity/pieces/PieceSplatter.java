/*
 * Plays an eight-frame pop animation at a grid cell, tinted to the piece's color, lasting 0.36 s
 * in all.
 */
package com.sytera.pippop.entity.pieces;

import com.sytera.pippop.Assets;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;

public class PieceSplatter extends Splatter {
	private static final float FRAME_TIME = 0.045f;
	private AVSprite[] m_Frames;
	private float m_Time;

	public PieceSplatter(final Piece piece, final float xPos,
			final float yPos) {
		// Cell center in pixels with 100 px cells: xPos 2 gives 250.
		float xCenter = (xPos + 0.5f) * 100.0f;
		float yCenter = (yPos + 0.5f) * 100.0f;

		AVColor color = piece.getColor();
		m_Frames = new AVSprite[8];
		for (int i = 0; i < m_Frames.length; i++) {
			m_Frames[i] = new AVSprite(Assets.pieces.getTextureRegion("popAnim0"
					+ (i + 1)));
			m_Frames[i].setTint(color);
			// Each frame is centered on the cell and raised 10 px.
			m_Frames[i]
					.setPosition(xCenter - m_Frames[i].getWidth() / 2.0f,
							yCenter - m_Frames[i].getHeight() / 2.0f - 10.0f);
			m_Frames[i].setScaleCenter(m_Frames[i].getWidth() / 2.0f,
					m_Frames[i].getHeight() / 2.0f);
			addChild(m_Frames[i]);
			m_Frames[i].visible = false;

		}

		m_Frames[0].visible = true;
	}

	@Override
	public boolean update(float deltaTime) {
		m_Time += deltaTime;

		float totalTime = FRAME_TIME * m_Frames.length;

		// Returns false once the full length has passed and true while the animation is still
		// playing.
		if (m_Time >= totalTime)
			return false;

		for (int i = 0; i < m_Frames.length; i++)
			m_Frames[i].visible = false;

		float perc = m_Time / totalTime;
		// m_Time is below totalTime here, so frame is 0 to 7; at 0.1 s, 8 × 0.278 gives frame 2.
		int frame = (int) (m_Frames.length * perc);

		m_Frames[frame].visible = true;

		return true;
	}
}
