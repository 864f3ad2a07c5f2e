/*
 * Builds the tilted, glowing on-screen banner for one grid message. The constructor maps the
 * message to an English key and runs it through the translation lookup. It wraps the result in a
 * centred glow text object using that message's colour list. Later tinting passes through to that
 * text.
 */
package com.sytera.pippop.entity;

import com.sytera.core.AVGame;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.engine.GridManager;
import com.sytera.scene.AVColor;
import com.sytera.scene.Entity;
import com.sytera.scene.Tintable;
import com.sytera.scene.text.AVText;
import com.sytera.scene.text.AVWrappingGlowTextObject;
import com.sytera.translations.AVTranslation;

public class PipMessage extends Entity implements Tintable {

	private final GridManager.Message m_Message;
	private AVWrappingGlowTextObject m_Text;

	public GridManager.Message getMessage() {
		return m_Message;
	}

	public PipMessage(GridManager.Message message) {

		this.m_Message = message;

		String text;
		AVColor colors[];

		// Messages other than these five return early, leaving the message stored but the entity
		// with no text child.
		switch (message) {
		case READY:
			text = "READY";
			colors = new AVColor[] { GameColors.GREEN };
			break;
		case GO:
			text = "GO!";
			colors = new AVColor[] { GameColors.GREEN };
			break;
		case OUT_OF_MOVES:
			text = "OUT OF MOVES";
			colors = new AVColor[] { GameColors.ORANGE };
			break;
		case LAST_POP:
			text = "LAST POP!";
			colors = new AVColor[] { GameColors.RED, GameColors.GREEN, GameColors.BLUE, GameColors.ORANGE, GameColors.YELLOW, GameColors.PINK, GameColors.PURPLE };
			break;
		case TIME_UP:
			text = "TIME UP!";
			colors = new AVColor[] { GameColors.RED };
			break;
		default:
			return;
		}

		// Text wraps at 70% of the screen width, so on a 1000-pixel-wide screen lines break past
		// 700 pixels.
		m_Text = new AVWrappingGlowTextObject(Assets.messageFont, Assets.messageGlowFont, AVTranslation.getTranslation(text), AVGame.getScreenWidth() * 0.7f);
		m_Text.setLineSpacing(5);
		m_Text.setJustification(AVText.Justification.CENTER);
		m_Text.setColors(colors);
		addChild(m_Text);
		m_Text.setPosition(0, m_Text.getHeight() / 2);

		if (message == GridManager.Message.OUT_OF_MOVES) {
			m_Text.scaleX = 0.7f;
			m_Text.scaleY = 0.7f;
		} else if (message == GridManager.Message.READY) {
			m_Text.scaleX = 0.8f;
			m_Text.scaleY = 0.8f;
		}

		rotation = 10;

	}

	@Override
	public void setTint(float r, float g, float b, float a) {
		m_Text.setTint(r, g, b, a);
	}

	@Override
	public void setTint(AVColor c) {
		// Only the colour's alpha is kept; red, green and blue are forced to 1, so fading changes
		// opacity without recolouring the text.
		setTint(1f, 1f, 1f, c.a);
	}
}
