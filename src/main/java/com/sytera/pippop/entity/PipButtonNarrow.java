/*
 * A narrow menu button with one translated label, shrunk to fit if needed and centred on the
 * button; a click plays the press sound.
 */
package com.sytera.pippop.entity;

import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.Settings;
import com.sytera.scene.AVColor;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.text.AVTextObject;
import com.sytera.translations.AVTranslation;

public class PipButtonNarrow extends ScaleButton {

    public PipButtonNarrow(String text, AVColor color, float textScale){

        super(Assets.menu.getTextureRegion("menuButtonNarrow"), Settings.BUTTON_SCALE);
        setTint(color);

        AVTextObject playText = new AVTextObject(Assets.font, AVTranslation.getTranslation(text));
        playText.setScale(textScale, textScale);
        addChild(playText);

        // Keeps 40 units of padding, recovering the unscaled width by dividing by scaleX. Example:
        // on a 300-wide button, text 320 wide at scale 1 gets scale 260/320 = 0.8125.
        if (playText.getWidth() > getWidth()-40) {
            float playWidth = playText.getWidth() / playText.scaleX;
            float playScale = (getWidth() - 40) / playWidth;
            playText.setScale(playScale, playScale);
        }

        playText.setPosition(-(playText.getWidth() / 2f), -(playText.getHeight() / 2f));

    }

    /**
     * Only plays the sound; super.onClick is not called.
     */
    public void onClick(float tX, float tY) {

        AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);

    };

}
