/*
 * A wide menu button in three forms: blank, with a translated label, or with a translated label
 * plus an untranslated suffix. Only the label-only constructor keeps the text object and its
 * requested scale, which setText relies on to replace the label later.
 */
package com.sytera.pippop.entity;

import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.Settings;
import com.sytera.scene.AVColor;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.text.AVTextObject;
import com.sytera.translations.AVTranslation;

public class PipButtonWide extends ScaleButton {

    private AVTextObject m_PlayText;
    /**
     * The requested label scale, reapplied in setText so that a shorter new text gets back its
     * full size.
     */
    private float m_TextScale;

    public PipButtonWide(AVColor color){

        super(Assets.menu.getTextureRegion("menuButtonWide"), Settings.BUTTON_SCALE);
        setTint(color);

    }

    public PipButtonWide(String text, AVColor color, float textScale){

        super(Assets.menu.getTextureRegion("menuButtonWide"), Settings.BUTTON_SCALE);
        setTint(color);

        m_PlayText = new AVTextObject(Assets.font, AVTranslation.getTranslation(text));
        m_TextScale = textScale;
        m_PlayText.setScale(textScale, textScale);
        addChild(m_PlayText);

        // The same 40-unit padding fit as the narrow button, measured against the button width.
        if (m_PlayText.getWidth() > getWidth()-40) {
            float playWidth = m_PlayText.getWidth() / m_PlayText.scaleX;
            float playScale = (getWidth() - 40) / playWidth;
            m_PlayText.setScale(playScale, playScale);
        }

        m_PlayText.setPosition(-m_PlayText.getWidth() / 2f, -m_PlayText.getHeight() / 2f);

    }

    public PipButtonWide(String text, String suffix, AVColor color, float textScale){

        super(Assets.menu.getTextureRegion("menuButtonWide"), Settings.BUTTON_SCALE);
        setTint(color);

        AVTextObject playText = new AVTextObject(Assets.font, AVTranslation.getTranslation(text)+suffix);
        playText.setScale(textScale, textScale);
        addChild(playText);

        // This check uses the full sprite width but shrinks to the width minus 40. For example, on
        // a 400-wide sprite, text 380 wide is left alone, while text 420 wide at scale 1 becomes
        // 360/420 ≈ 0.857.
        if (playText.getWidth() > m_Sprite.getWidth()) {
            float playWidth = playText.getWidth() / playText.scaleX;
            float playScale = (m_Sprite.getWidth() - 40) / playWidth;
            playText.setScale(playScale, playScale);
        }

        playText.setPosition(-playText.getWidth() / 2f, -playText.getHeight() / 2f);

    }

    public void onClick(float tX, float tY) {

        // Runs the base click handling before the press sound.
        super.onClick(tX,tY);
        AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);

    };

    /**
     * Relies on m_PlayText, which only the label-only constructor creates.
     */
    public void setText(String text){

        m_PlayText.setText(AVTranslation.getTranslation(text));
        // Resets to the stored scale before measuring, so the fit starts from the requested size
        // rather than the previous shrink.
        m_PlayText.setScale(m_TextScale, m_TextScale);

        if (m_PlayText.getWidth() > m_Sprite.getWidth()) {
            float playWidth = m_PlayText.getWidth() / m_PlayText.scaleX;
            float playScale = (m_Sprite.getWidth() - 40) / playWidth;
            m_PlayText.setScale(playScale, playScale);
        }

        m_PlayText.setPosition(-m_PlayText.getWidth() / 2f, -m_PlayText.getHeight() / 2f);

    }

}
