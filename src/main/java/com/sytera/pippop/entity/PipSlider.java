/*
 * Provides a volume slider for either music or sound effects, where a round knob with an icon
 * moves along a dotted line. onPress starts a preview track. While pressed, sendTouchInfo drags
 * the knob and writes the new volume to the sound player and Settings. onRelease stops the
 * preview.
 */
package com.sytera.pippop.entity;

import com.sytera.math.Point;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;

public class PipSlider extends Entity implements Touchable {

	private AVSprite m_Back;
	private Entity m_Slider;
	private float m_MaxX, m_MinX;
	private boolean m_ControlsMusic, m_Press;

	public PipSlider(boolean controlsMusic) {
		this.m_ControlsMusic = controlsMusic;

		m_Back = new AVSprite(Assets.menu.getTextureRegion("menuSliderDottedLine"));
		m_Back.setPosition(-m_Back.getWidth() / 2, -m_Back.getHeight() / 2);
		addChild(m_Back);

		m_Slider = new Entity();
		m_Slider.setScale(0.5f, 0.5f);
		addChild(m_Slider);

		AVSprite circle = new AVSprite(Assets.menu.getTextureRegion("menuButtonRound"));
		circle.setTint(GameColors.BLUE);
		circle.setPosition(-circle.getWidth() / 2, -circle.getHeight() / 2);
		m_Slider.addChild(circle);

		Entity icon = new AVSprite(Assets.menu.getTextureRegion(controlsMusic ? "iconMusic" : "iconSoundEffects"));
		icon.setPosition(-icon.getWidth() / 2, -icon.getHeight() / 2);
		m_Slider.addChild(icon);

		// The knob's travel is inset 15 units from each end of the line. With a 200-wide line at x
		// -100 it runs from -85 to 85, so a stored volume of 0.5 puts the knob at 0.
		m_MinX = m_Back.getX() + 15;
		m_MaxX = (m_Back.getX() + m_Back.getWidth() - 15);

		float value = Settings.sfxVolume;

		if (controlsMusic) {
			value = Settings.musicVolume;
		}

		float dif = m_MaxX - m_MinX;

		m_Slider.setPosition(value * dif + m_MinX, m_Slider.getY());
	}

	@Override
	public float getWidth() {
		return m_Back.getWidth() * scaleX;
	}

	@Override
	public boolean contains(float tX, float tY) {
		// The hit area is the line padded by 50 horizontally and 30 vertically, converted to
		// global coordinates.
		Point baseLeft = getGlobal(new Point(m_Back.getX() - 50, m_Back.getY() - 30));
		Point topRight = getGlobal(new Point(m_Back.getX() + m_Back.getWidth() + 50, m_Back.getY() + m_Back.getHeight() + 30));

		return tY >= baseLeft.y && tY <= topRight.y && tX >= baseLeft.x && tX <= topRight.x;

	}

	@Override
	public void sendTouchInfo(float tX, float tY) {

		if (m_Press) {
			if (contains(tX, tY)) {
				float localX = (float) getLocal(new Point(tX, tY)).x;

				// Clamping keeps the volume fraction between 0 and 1 even when the finger is in
				// the padded area beyond the line's ends.
				if (localX < m_MinX)
					localX = m_MinX;
				if (localX > m_MaxX)
					localX = m_MaxX;

				float dif = m_MaxX - m_MinX;

				float perc = (localX - m_MinX) / dif;

				m_Slider.setPosition(localX, m_Slider.getY());

				if (m_ControlsMusic) {
					AVSound.getSoundPlayer().setMusicVolume(perc);
					AVSound.getSoundPlayer().setIndividualMusicVolume(AVSound.MUSIC_VOL_MUSIC, perc);
					Settings.musicVolume = perc;
				} else {
					Settings.sfxVolume = perc;
					AVSound.getSoundPlayer().setSfxVolume(perc);
					AVSound.getSoundPlayer().setIndividualMusicVolume(AVSound.SFX_VOL_MUSIC, perc);
				}

			} else {
				// Dragging out of the hit area ends the press and stops the preview, just as a
				// release does.
				onRelease(tX, tY);
				m_Press = false;
			}
		}

	}

	@Override
	public void onPress(float tX, float tY) {
		m_Press = true;

		// A preview track matching this slider plays while it is held, and onRelease stops that
		// same track.
		if (m_ControlsMusic) {
			AVSound.getSoundPlayer().playMusic(AVSound.MUSIC_VOL_MUSIC);
		} else {
			AVSound.getSoundPlayer().playMusic(AVSound.SFX_VOL_MUSIC);
		}
	}

	@Override
	public void onRelease(float tX, float tY) {
		m_Press = false;

		if (m_ControlsMusic) {
			AVSound.getSoundPlayer().stopMusic(AVSound.MUSIC_VOL_MUSIC);
		} else {
			AVSound.getSoundPlayer().stopMusic(AVSound.SFX_VOL_MUSIC);
		}
	}

	@Override
	public void onClick(float tX, float tY) {

	}

	@Override
	public void onTouchUp(float x, float y) {

	}

}
