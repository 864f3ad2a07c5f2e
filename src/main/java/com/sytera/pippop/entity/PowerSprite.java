/*
 * Shows the animated glow behind a special piece, chosen by the piece's type. A line piece gets a
 * tinted cross that grows and then pulses without end. Bomb and rainbow pieces get two stacked
 * radial sprites that grow in and rotate in opposite directions without end. Other types add no
 * sprites. All animation runs through transitions registered with the screen, each one chaining
 * the next from its completion callback.
 */
package com.sytera.pippop.entity;

import com.sytera.core.AVScreen;
import com.sytera.pippop.Assets;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.RotationTransition;
import com.sytera.scene.transitions.ScaleTransition;

public class PowerSprite extends Entity {

	private AVSprite m_Back;
	private AVSprite m_Back2;

	public PowerSprite(AVColor tint, Piece.SpecialType type) {

		if (type == Piece.SpecialType.LINE) {
			m_Back = new AVSprite(Assets.pieces.getTextureRegion("effectCrossWhite"));
			// Scaling about the sprite's centre and offsetting by half its size keep it centred on
			// the entity origin as it grows from 0.
			m_Back.setScaleCenter(m_Back.getWidth() / 2, m_Back.getHeight() / 2);
			m_Back.setPosition(-m_Back.getWidth() / 2, -m_Back.getHeight() / 2);
			m_Back.setScale(0);
			addChild(m_Back);
			m_Back.setTint(tint);
			m_Back.setAlpha(0.7f);

			ScaleTransition st = new ScaleTransition(m_Back);
			st.setEnd(1.6f, 1.6f);
			st.setDuration(0.6f);
			AVScreen.addTransition(st);

			// Once the cross reaches 1.6 it hands over to the pulse loop, whose first step shrinks
			// it to 0.8.
			st.setOnComplete(new DelayedCode() {

				@Override
				public void codeToRun() {
					startPulse();
				}
			});
		} else if (type == Piece.SpecialType.BOMB) {
			m_Back2 = new AVSprite(Assets.pieces.getTextureRegion("effectRadialWhite"));
			m_Back2.setScaleCenter(m_Back2.getWidth() / 2, m_Back2.getHeight() / 2);
			m_Back2.setPosition(-m_Back2.getWidth() / 2, -m_Back2.getHeight() / 2);
			m_Back2.setScale(0);
			// This fainter layer is added first, so it draws beneath m_Back, and it stops slightly
			// smaller, at 0.9 against 1.
			addChild(m_Back2);
			m_Back2.setTint(tint);
			m_Back2.setAlpha(0.3f);

			m_Back = new AVSprite(Assets.pieces.getTextureRegion("effectRadialWhite"));
			m_Back.setScaleCenter(m_Back.getWidth() / 2, m_Back.getHeight() / 2);
			m_Back.setPosition(-m_Back.getWidth() / 2, -m_Back.getHeight() / 2);
			m_Back.setScale(0);
			addChild(m_Back);
			m_Back.setTint(tint);

			m_Back.setAlpha(0.7f);

			startRotation();

			ScaleTransition st = new ScaleTransition(m_Back);
			st.setEnd(1, 1);
			st.setDuration(0.3f);
			AVScreen.addTransition(st);

			st = new ScaleTransition(m_Back2);
			st.setEnd(0.9f, 0.9f);
			st.setDuration(0.3f);
			AVScreen.addTransition(st);

		} else if (type == Piece.SpecialType.RAINBOW) {

			m_Back2 = new AVSprite(Assets.pieces.getTextureRegion("effectRadialMulticolour"));
			m_Back2.setScaleCenter(m_Back2.getWidth() / 2, m_Back2.getHeight() / 2);
			m_Back2.setPosition(-m_Back2.getWidth() / 2, -m_Back2.getHeight() / 2);
			m_Back2.setScale(0);
			addChild(m_Back2);
			m_Back2.setTint(tint);
			m_Back2.setAlpha(0.3f);

			m_Back = new AVSprite(Assets.pieces.getTextureRegion("effectRadialMulticolour"));
			m_Back.setScaleCenter(m_Back.getWidth() / 2, m_Back.getHeight() / 2);
			m_Back.setPosition(-m_Back.getWidth() / 2, -m_Back.getHeight() / 2);
			m_Back.setScale(0);
			addChild(m_Back);
			// Unlike m_Back2, this multicolour layer is not tinted, so it keeps its own colours.
			m_Back.setAlpha(0.7f);

			startRotation();

			ScaleTransition st = new ScaleTransition(m_Back);
			st.setEnd(0.5f, 0.5f);
			st.setDuration(0.3f);
			AVScreen.addTransition(st);

			st = new ScaleTransition(m_Back2);
			st.setEnd(0.45f, 0.45f);
			st.setDuration(0.3f);
			AVScreen.addTransition(st);

		}

	}

	private void startRotation() {
		// m_Back turns -360 degrees and m_Back2 +360 over the same 10 seconds; only m_Back's
		// completion restarts both, which holds because they finish together. Both sprites must
		// exist, and they do in the bomb and rainbow branches, the only callers.
		RotationTransition rt = new RotationTransition(m_Back);
		rt.setStart(0);
		rt.setEnd(-360);
		rt.setDuration(10);
		AVScreen.addTransition(rt);

		rt.setOnComplete(new DelayedCode() {

			@Override
			public void codeToRun() {
				startRotation();
			}
		});

		rt = new RotationTransition(m_Back2);
		rt.setStart(0);
		rt.setEnd(360);
		rt.setDuration(10);
		AVScreen.addTransition(rt);
	}

	private void startPulse() {
		// Each cycle shrinks m_Back to 0.8 and grows it back to 1, taking 0.5 seconds for each
		// step, then calls itself, so the cross keeps pulsing while the transitions run.
		ScaleTransition st = new ScaleTransition(m_Back);
		st.setEnd(0.8f, 0.8f);
		st.setDuration(0.5f);
		AVScreen.addTransition(st);

		st.setOnComplete(new DelayedCode() {

			@Override
			public void codeToRun() {

				ScaleTransition st = new ScaleTransition(m_Back);
				st.setEnd(1, 1);
				st.setDuration(0.5f);
				AVScreen.addTransition(st);

				st.setOnComplete(new DelayedCode() {

					@Override
					public void codeToRun() {
						startPulse();
					}
				});

			}
		});
	}

}
