/*
 * Shows a selectable row for asking a social-network friend for a heart: the friend's picture (or
 * a coloured placeholder until it loads), a name cut to 10 characters, a translated caption and a
 * round toggle button. Touches arrive through the Touchable methods, but only onPress and
 * onRelease act. A release within 10 units of the press Y flips the selection, which swaps the
 * plus icon for the heart icon. The caller reads isSelected and getUserId to collect the chosen
 * friends.
 */
package com.sytera.pippop.entity.menu.components;

import com.sytera.facebook.FacebookUser;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.translations.AVTranslation;

public class RequestSlot extends Entity implements Touchable {

    private final FacebookUser m_User;
    private final AVSprite m_Back;

    /**
     * Set on press and cleared on every release, so a release with no matching press on this slot
     * does not toggle.
     */
    private boolean m_Pressed;
    private float m_StartY;

    private boolean m_IsSelected;
    private final AVSprite m_Add;
    private final AVSprite m_Heart;
    /**
     * Placeholder pip, used only while the friend's picture is missing and removed by the
     * picture-loaded callback.
     */
    private AVSprite m_Temp;

    private static String[] m_TempNames = {
            "pipGreen",
            "pipOrange",
            "pipPink",
            "pipPurple",
            "pipRed",
            "pipYellow"
    };

    private static final int PIC_WIDTH = 90;
    private static final int PIC_HEIGHT = 90;
    private static final int PIC_X = 23;
    private static final int PIC_Y = 22;

    public RequestSlot(final FacebookUser user, int position) {
        m_IsSelected = false;
        m_User = user;

        m_Back = new AVSprite(Assets.menu.getTextureRegion("menuScoreBreakdown"));
        addChild(m_Back);

        // The picture holder is added before the mask sprite, so the mask draws over any picture
        // put in it, including one added later by the callback.
        final Entity picHold = new Entity();
        addChild(picHold);

        AVSprite top = new AVSprite(Assets.menu.getTextureRegion("menuLeaderboardPictureMask"));
        top.setPosition(0, 4);
        addChild(top);

        if (user.picture != null) {
            AVSprite s = new AVSprite(user.picture);
            s.setPosition(PIC_X, PIC_Y);
            // Stretch any picture to the fixed 90x90 slot; a 180x180 picture gets scale 0.5 on
            // each axis.
            s.setScale(PIC_WIDTH / s.getWidth(), PIC_HEIGHT / s.getHeight());
            picHold.addChild(s);
        } else {
            // Position modulo 6 cycles the placeholder colours so neighbouring rows differ;
            // position 7 picks pipOrange.
            m_Temp = new AVSprite(Assets.menu.getTextureRegion(m_TempNames[position % m_TempNames.length]));
            addChild(m_Temp);
            m_Temp.setPosition(65 - m_Temp.getWidth() / 2, 22);
            // When the picture arrives later, drop the placeholder and put the picture into
            // picHold so it stays under the mask.
            user.setOnPictureLoaded(new DelayedCode() {
                @Override
                public void codeToRun() {
                    RequestSlot.this.removeChild(m_Temp);

                    AVSprite s = new AVSprite(user.picture);
                    s.setPosition(PIC_X, PIC_Y);
                    s.setScale(PIC_WIDTH / s.getWidth(), PIC_HEIGHT / s.getHeight());
                    picHold.addChild(s);
                }
            }
            );
        }

        String nam = user.name;
        // Names longer than 10 characters keep their first 10 and gain an ellipsis.
        if (nam.length() > 10) {
            nam = nam.substring(0, 10);
            nam += "...";
        }

        AVTextObject name = new AVTextObject(Assets.font, nam);
        addChild(name);
        name.setScale(.8f, .8f);
        name.setPosition(top.getX() + top.getWidth(), m_Back.getY() + m_Back.getHeight() / 2 + 10);

        AVTextObject score = new AVTextObject(Assets.font, AVTranslation.getTranslation("request heart"));
        addChild(score);
        score.setScale(.5f, .5f);
        score.setPosition(top.getX() + top.getWidth(), m_Back.getY() + m_Back.getHeight() / 2 - 10 - score.getHeight());
        score.setTint(GameColors.YELLOW);

        AVSprite circ = new AVSprite(Assets.menu.getTextureRegion("menuButtonRound"));
        addChild(circ);
        circ.setScale(.7f);
        circ.setPosition(m_Back.getX() + m_Back.getWidth() - circ.getWidth() - 10, m_Back.getY() + m_Back.getHeight() / 2 - circ.getHeight() / 2);

        m_Add = new AVSprite(Assets.menu.getTextureRegion("iconHeartRequestPlus"));
        addChild(m_Add);
        m_Add.setPosition(circ.getX() + circ.getWidth() / 2 - m_Add.getWidth() / 2, circ.getY() + circ.getHeight() / 2 - m_Add.getHeight() / 2);

        m_Heart = new AVSprite(Assets.menu.getTextureRegion("iconHeartRequested"));
        addChild(m_Heart);
        m_Heart.setPosition(circ.getX() + circ.getWidth() / 2 - m_Heart.getWidth() / 2, circ.getY() + circ.getHeight() / 2 - m_Heart.getHeight() / 2);
        // Starts unselected with the plus showing; setSelected keeps exactly one of the two icons
        // visible.
        m_Heart.visible = false;
    }

    @Override
    public void sendTouchInfo(float tX, float tY) {
    }

    @Override
    public void onClick(float tX, float tY) {
    }

    @Override
    public void onPress(float tX, float tY) {
        m_Pressed = true;
        m_StartY = tY;
    }

    @Override
    public void onRelease(float x, float y) {
        // The sound plays on every release, even when the move was too large to toggle.
        AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
        if (m_Pressed && Math.abs(y - m_StartY) < 10) {
            setSelected(!m_IsSelected);
        }
        m_Pressed = false;
    }

    @Override
    public boolean contains(float tX, float tY) {
        // Only the background sprite counts as the hit area.
        return m_Back.contains(tX, tY);
    }

    @Override
    public void onTouchUp(float x, float y) {
    }

    public void setSelected(boolean selected) {
        m_IsSelected = selected;
        m_Add.visible = !m_IsSelected;
        m_Heart.visible = m_IsSelected;
    }

    public boolean isSelected() {
        return m_IsSelected;
    }

    public String getUserId() {
        return m_User.id;
    }

}
