/*
 * Draws a piece's two eyes, moves the pupils toward a point of interest and blinks at random while
 * they rest. The constructor and setType build the white, two pupils, mask and blink sprites from
 * color-named regions, then put the pupils at the rest position for the type index. Each frame,
 * update places the sprites at a body-scaled height and picks a look target by priority. It also
 * sets the shared PieceProngs and PieceMouth states. It then eases the current pupil points toward
 * their targets through moveEye, while lookTo limits each target to a fixed radius around that
 * pupil's rest point.
 */
package com.sytera.pippop.entity.pieces;

import com.sytera.math.AVMathFunctions;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.GridPos;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Layer;
import com.sytera.scene.Tintable;
import com.sytera.texture.AVTextureRegion;

public class PieceEyes extends Layer implements Tintable {
	private PieceProngs m_Prongs;
	private PieceMouth m_Mouth;
	private AVSprite m_White;
	private AVSprite m_LeftPupil;
	private AVSprite m_RightPupil;
	private AVSprite m_Mask;
	private AVSprite m_Blink;

	private float m_BlinkTime;
	private int m_Type;

	private boolean m_Look;
	private boolean m_LookingAtCenter;
	private float m_ToNextBlink;

	/**
	 * Eye heights per type; only y is read, and update scales it by bodyScale. All three tables
	 * are indexed by m_Type, so the type must be 0 to 7.
	 */
	private Point[] m_Offsets = { new Point(0, 45), new Point(0, 50),
			new Point(0, 48), new Point(0, 50), new Point(0, 35),
			new Point(0, 38), new Point(0, 40), new Point(0, 40) };

	/**
	 * Rest pupil points per type, relative to the eye row; update uses x as is and scales y by
	 * bodyScale. They are also the centers lookTo measures from and the targets restored when the
	 * eyes return to center.
	 */
	private Point m_LeftPupilPosition[] = { new Point(-84, 16),
			new Point(-84, 12), new Point(-94, 8), new Point(-79, 12),
			new Point(-85, 10), new Point(-96, 6), new Point(-94, 8),
			new Point(-75, 14) };

	private Point m_RightPupilPosition[] = { new Point(62, 16),
			new Point(62, 16), new Point(66, 8), new Point(54, 8),
			new Point(65, 8), new Point(73, 9), new Point(67, 9),
			new Point(55, 15) };

	/**
	 * Largest distance in pixels a pupil target may sit from its rest point.
	 */
	private final double m_LeftPupilMaxOffset = 8;
	private final double m_RightPupilMaxOffset = 8;

	/**
	 * Update draws the sprites from these current points, not from the targets, so the pupils
	 * glide instead of jumping.
	 */
	private Point m_CurLeftPupilPosition;
	private Point m_CurRightPupilPosition;
	private Point m_TarLeftPupilPosition;

	private Point m_TarRightPupilPosition;
	private float y;

	private int m_BlinkInterval;

	public PieceEyes(int type, String color, PieceMouth mouth,
			PieceProngs prongs) {
		m_BlinkInterval = 50;
		m_Prongs = prongs;
		m_Mouth = mouth;
		m_Type = type;

		AVTextureRegion white = Assets.pieces
				.getTextureRegion(color + "EyeWhite").copy();
		// Trims the copied region by 1 px on each side horizontally and 2 px top and bottom. The
		// mask gets the same trim, the blink only the vertical one.
		white.setRegionX(white.getRegionX() + 1);
		white.setRegionWidth(white.getRegionWidth() - 2);
		white.setRegionY(white.getRegionY() + 2);
		white.setRegionHeight(white.getRegionHeight() - 4);
		m_White = new AVSprite(white);
		addChild(m_White);

		m_LeftPupil = new AVSprite(Assets.pieces.getTextureRegion(color
				+ "EyePupil"));
		m_RightPupil = new AVSprite(Assets.pieces.getTextureRegion(color
				+ "EyePupil"));

		addChild(m_LeftPupil);
		addChild(m_RightPupil);

		m_LeftPupil.setPosition((float) m_LeftPupilPosition[type].x,
				(float) m_LeftPupilPosition[type].y);
		m_RightPupil.setPosition((float) m_RightPupilPosition[type].x,
				(float) m_RightPupilPosition[type].y);

		AVTextureRegion mask = Assets.pieces
				.getTextureRegion(color + "EyeMask").copy();
		mask.setRegionX(mask.getRegionX() + 1);
		mask.setRegionWidth(mask.getRegionWidth() - 2);
		mask.setRegionY(mask.getRegionY() + 2);
		mask.setRegionHeight(mask.getRegionHeight() - 4);
		m_Mask = new AVSprite(mask);
		addChild(m_Mask);

		AVTextureRegion blink = Assets.pieces
				.getTextureRegion(color + "EyeBlink").copy();
		blink.setRegionY(blink.getRegionY() + 2);
		blink.setRegionHeight(blink.getRegionHeight() - 4);
		m_Blink = new AVSprite(blink);
		addChild(m_Blink);

		// The blink overlay starts hidden; blink() shows it and update hides it after 0.3 s.
		m_Blink.visible = false;

		// Centers the three full-width sprites on x = 0; the pupils are placed from the position
		// tables instead.
		m_White.setPosition(-m_White.getWidth() / 2.0f, 0);
		m_Mask.setPosition(-m_Mask.getWidth() / 2.0f, 0);
		m_Blink.setPosition(-m_Blink.getWidth() / 2.0f, 0);

		// Current and target start equal, so moveEye changes nothing until a look target is set.
		m_CurLeftPupilPosition = new Point(m_LeftPupil.getX(),
				m_LeftPupil.getY());
		m_CurRightPupilPosition = new Point(m_RightPupil.getX(),
				m_RightPupil.getY());
		m_TarLeftPupilPosition = new Point(m_LeftPupil.getX(),
				m_LeftPupil.getY());
		m_TarRightPupilPosition = new Point(m_RightPupil.getX(),
				m_RightPupil.getY());

		// Seeds the first random blink countdown.
		setBlinkTime();

	}

	/**
	 * Swaps textures for a new type and color in place and puts the pupils back at rest. The
	 * centered flag and countdown are cleared, so the next update without a target snaps the
	 * targets back to the rest points.
	 */
	public void setType(int type, String color) {
		this.m_Type = type;
		m_LookingAtCenter = false;
		m_ToLookCenter = 0;

		AVTextureRegion white = Assets.pieces
				.getTextureRegion(color + "EyeWhite").copy();
		white.setRegionX(white.getRegionX() + 1);
		white.setRegionWidth(white.getRegionWidth() - 2);
		white.setRegionY(white.getRegionY() + 2);
		white.setRegionHeight(white.getRegionHeight() - 4);
		m_White.setTextureRegion(white);

		AVTextureRegion pupil = Assets.pieces.getTextureRegion(color
				+ "EyePupil");
		// Both pupils share one region, with no trim applied to it.
		m_LeftPupil.setTextureRegion(pupil);
		m_RightPupil.setTextureRegion(pupil);

		m_LeftPupil.setPosition((float) m_LeftPupilPosition[type].x,
				(float) m_LeftPupilPosition[type].y);
		m_RightPupil.setPosition((float) m_RightPupilPosition[type].x,
				(float) m_RightPupilPosition[type].y);

		AVTextureRegion mask = Assets.pieces
				.getTextureRegion(color + "EyeMask").copy();
		mask.setRegionX(mask.getRegionX() + 1);
		mask.setRegionWidth(mask.getRegionWidth() - 2);
		mask.setRegionY(mask.getRegionY() + 2);
		mask.setRegionHeight(mask.getRegionHeight() - 4);
		m_Mask.setTextureRegion(mask);

		AVTextureRegion blink = Assets.pieces
				.getTextureRegion(color + "EyeBlink").copy();
		blink.setRegionY(blink.getRegionY() + 2);
		blink.setRegionHeight(blink.getRegionHeight() - 4);
		m_Blink.setTextureRegion(blink);

		m_White.setPosition(-m_White.getWidth() / 2.0f, 0);
		m_Mask.setPosition(-m_Mask.getWidth() / 2.0f, 0);
		m_Blink.setPosition(-m_Blink.getWidth() / 2.0f, 0);

		m_CurLeftPupilPosition = new Point(m_LeftPupil.getX(),
				m_LeftPupil.getY());
		m_CurRightPupilPosition = new Point(m_RightPupil.getX(),
				m_RightPupil.getY());
		m_TarLeftPupilPosition = new Point(m_LeftPupil.getX(),
				m_LeftPupil.getY());
		m_TarRightPupilPosition = new Point(m_RightPupil.getX(),
				m_RightPupil.getY());
	}

	/**
	 * Starts a blink; update adds to m_BlinkTime and hides the overlay once it passes 0.3 s.
	 */
	public void blink() {
		m_Blink.visible = true;
		m_BlinkTime = 0;
	}

	/**
	 * Countdown before the pupils return to rest. It is set to 50 whenever a target is looked at
	 * and lowered by deltaTime otherwise.
	 */
	private int m_ToLookCenter;

	public void update(float bodyScale, float bodyPos, float deltaTime,
			Point touchLocation, Entity clockFace,
			GridPos adjacentSpecial, GridPos position, PieceAnimator.PieceState state) {
		m_Look = false;
		// Eye row height is the type offset times the body scale, plus the body position: type 0,
		// scale 1.0 and position 10 give 45 + 10 = 55.
		y = (float) (m_Offsets[m_Type].y * bodyScale) + bodyPos;
		m_White.setPosition(m_White.getX(), y);
		m_Mask.setPosition(m_Mask.getX(), y);
		m_Blink.setPosition(m_Blink.getX(), y);

		// Pupils use the eased current points, with their y scaled and added to the eye row.
		m_RightPupil.setPosition((float) m_CurRightPupilPosition.x,
				(float) (y + (bodyScale * m_CurRightPupilPosition.y)));
		m_LeftPupil.setPosition((float) m_CurLeftPupilPosition.x,
				(float) (y + (bodyScale * m_CurLeftPupilPosition.y)));

		if (m_Blink.visible) {
			m_BlinkTime += deltaTime;
			if (m_BlinkTime > 0.3f)
				m_Blink.visible = false;
		}

		// Prongs and mouth fall back to DEFAULT and HAPPY unless a branch below claims them.
		// PieceProngs.setState ignores DEFAULT while it is in LOW_TIME, SELECTED or SPECIAL.
		boolean resetMouth = true;

		if (state == PieceAnimator.PieceState.TRACK) {
			Point localTouch = null;

			// Highest priority is low time: with Settings.timeRemaining from just above 0 to 10
			// and the piece in row 0, the eyes look at the clock face. The clock's local y is
			// tripled.
			if (Settings.timeRemaining > 0 && Settings.timeRemaining <= 10
					&& position.y == 0 && clockFace != null) {
				Point global = clockFace.getGlobal(new Point(0, 0));
				localTouch = getLocal(global);
				localTouch.y *= 3;
				m_Prongs.setState(PieceProngs.ProngState.LOW_TIME);
				m_Mouth.setMouthType(PieceMouth.MouthType.BIG);
				resetMouth = false;
			} else if (adjacentSpecial != null) {
				float xDiff = (adjacentSpecial.x - position.x) * 100;
				float yDiff = (adjacentSpecial.y - position.y) * 200;
				localTouch = new Point(xDiff, yDiff);
				m_Prongs.setState(PieceProngs.ProngState.NEAR_SPECIAL);
				m_Mouth.setMouthType(PieceMouth.MouthType.SMALL);
				resetMouth = false;
			} else if (touchLocation != null) {
				localTouch = getLocal(new Point(touchLocation.x,
						touchLocation.y));
				if (localTouch.length() > 700)
					localTouch = null;
				resetMouth = false;
			}

			// Any target restarts the return-to-center countdown at 50.
			if (localTouch != null) {
				lookTo(localTouch);
				m_LookingAtCenter = false;
				m_ToLookCenter = 50;
			} else
				m_ToLookCenter -= deltaTime;

		} else {
			// Outside TRACK the countdown runs only while there is no touch, and the reset below
			// always applies.
			if (touchLocation == null) {
				m_ToLookCenter -= deltaTime;
			}
		}

		if (resetMouth) {
			m_Prongs.setState(PieceProngs.ProngState.DEFAULT);
			m_Mouth.setMouthType(PieceMouth.MouthType.HAPPY);
		}

		// When the countdown runs out, the targets go back to the rest points once; the flag stops
		// this from repeating. The blink countdown only runs while the eyes rest.
		if (m_ToLookCenter <= 0 && !m_LookingAtCenter) {
			m_LookingAtCenter = true;
			m_TarLeftPupilPosition = m_LeftPupilPosition[m_Type];
			m_TarRightPupilPosition = m_RightPupilPosition[m_Type];
		} else if (m_LookingAtCenter) {
			m_ToNextBlink -= deltaTime;

			if (m_ToNextBlink < 0) {
				blink();
				setBlinkTime();
			}
		}

		// Each update closes a tenth of the remaining gap.
		moveEye(m_CurLeftPupilPosition, m_TarLeftPupilPosition);
		moveEye(m_CurRightPupilPosition, m_TarRightPupilPosition);
	}

	/**
	 * Moves curPos toward tarPos by 10% of the gap per call and stops once the gap is under 0.1
	 * px: a gap of 8 becomes 7.2, then 6.48. Only curPos is changed.
	 */
	private void moveEye(Point curPos, Point tarPos) {
		double dist = AVMathFunctions.distanceBetweenPoints(curPos, tarPos);
		if (dist >= 0.1f) {
			float xDif = (float)(-curPos.x + tarPos.x);
			float yDif = (float)(-curPos.y + tarPos.y);
			
			curPos.x += 0.1f * xDif;
			curPos.y += 0.1f * yDif;
		}
	}

	private void setBlinkTime() {
		// The next blink falls at a random time in [0, m_BlinkInterval), which is 50 by default.
		m_ToNextBlink = (float) (Math.random() * m_BlinkInterval);
	}

	/**
	 * Only the mask and blink overlays take the tint; the white and the pupils keep their texture
	 * colors.
	 */
	@Override
	public void setTint(final float r, final float g, final float b,
			final float a) {
		m_Mask.setTint(r, g, b, a);
		m_Blink.setTint(r, g, b, a);
	}

	@Override
	public void setTint(final AVColor c) {
		setTint(c.r, c.g, c.b, c.a);
	}

	/**
	 * Sets each pupil's target. A point within 8 px of that pupil's rest point is used directly;
	 * otherwise the target is the rest point plus an 8 px vector rotated by the angle between the
	 * point and the rest point.
	 */
	private void lookTo(Point localTouch) {

		double dist = AVMathFunctions.distanceBetweenPoints(localTouch,
				m_LeftPupilPosition[m_Type]);

		if (dist < m_LeftPupilMaxOffset)
			m_TarLeftPupilPosition = new Point(localTouch.x, localTouch.y);
		else {
			double eyeAngle = AVMathFunctions.angleBetweenTwoPoints(localTouch,
					m_LeftPupilPosition[m_Type]);

			Point offset = new Point(m_LeftPupilMaxOffset, 0);
			offset = AVMathFunctions.rotatePoint(offset, new Point(0, 0),
					eyeAngle);

			m_TarLeftPupilPosition = new Point(
					m_LeftPupilPosition[m_Type].x + offset.x,
					m_LeftPupilPosition[m_Type].y + offset.y);

		}

		dist = AVMathFunctions.distanceBetweenPoints(localTouch,
				m_RightPupilPosition[m_Type]);

		if (dist < m_RightPupilMaxOffset)
			m_TarRightPupilPosition = new Point(localTouch.x, localTouch.y);
		else {
			double eyeAngle = AVMathFunctions.angleBetweenTwoPoints(localTouch,
					m_RightPupilPosition[m_Type]);

			Point offset = new Point(m_RightPupilMaxOffset, 0);
			offset = AVMathFunctions.rotatePoint(offset, new Point(0, 0),
					eyeAngle);

			m_TarRightPupilPosition = new Point(
					m_RightPupilPosition[m_Type].x + offset.x,
					m_RightPupilPosition[m_Type].y + offset.y);

		}
	}

	/**
	 * Sets the blink interval to 6 and draws a new countdown from it.
	 */
	public void increaseBlinkTime() {
		m_BlinkInterval = 6;
		setBlinkTime();
	}

	/**
	 * Assigns the parent field inherited from Layer directly.
	 */
	public void setItsParent(PieceAnimator pieceAnimator) {
		parent = pieceAnimator;
	}

	public void setProngs(PieceProngs prongs) {
		m_Prongs = prongs;

	}
}
