/*
 * Builds one row of a message list: a ScaleButton showing the sender's picture, name, a status
 * line and a pink action button, and tracks whether the message has been acted on. The constructor
 * looks up the sender among the Facebook friends by id and picks one of three picture cases:
 * placeholder only, the loaded picture, or a placeholder replaced once the picture arrives. A tap,
 * detected through onPress and onRelease, calls setSent, which marks the row done, may grant
 * energy and may tell the server. The row reads and writes the isRead flag on the ServerMessage it
 * was given, and isMessageSent reports that flag.
 */
package com.sytera.pippop.entity.menu.components;

import com.sytera.facebook.FacebookInterface;
import com.sytera.facebook.FacebookUser;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.network.ServerManager;
import com.sytera.pippop.engine.network.ServerMessage;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.translations.AVTranslation;

public class MessagePanel extends ScaleButton
{

    /**
     * The picture slot is a 90 by 90 box whose top-left corner sits 23 across and 22 down from the
     * panel's top-left corner; friend pictures are scaled to fill it.
     */
    private static final int PIC_WIDTH = 90, PIC_HEIGHT = 90, PIC_X = 23, PIC_Y = 22;
    private static AVColor[] m_Tints =
            new AVColor[]{
                    GameColors.BLUE,
                    GameColors.GREEN,
                    GameColors.ORANGE,
                    GameColors.PINK,
                    GameColors.PURPLE,
                    GameColors.RED,
                    GameColors.YELLOW
            };
    /**
     * Placeholder sprites are picked by pPosition % 6, so positions 0 to 5 get pipGreen to
     * pipYellow and position 6 wraps back to pipGreen.
     */
    private static String[] m_TempNames =
            new String[]{
                    "pipGreen",
                    "pipOrange",
                    "pipPink",
                    "pipPurple",
                    "pipRed",
                    "pipYellow"
            };
    private final ServerMessage m_Message;
    private final AVSprite m_Btn;
    private final AVTextObject m_BtnTxt;
    /**
     * Touch y at press, compared on release to tell a tap from a drag.
     */
    private float m_StartY;
    /**
     * Kept as a field so the picture-loaded callback can remove the placeholder it replaces.
     */
    private AVSprite m_Temp;
    private int m_Position;

    public MessagePanel(ServerMessage pMessage, int pPosition, FacebookInterface fb)
    {
        super(Assets.menu.getTextureRegion("menuScoreBreakdown"), 6);

        m_Message = pMessage;

        final Entity picHold = new Entity();
        // The panel's origin is its centre, so picHold sits at the top-left corner and a friend
        // picture inside it can use plain PIC_X and PIC_Y offsets.
        picHold.setPosition(-getWidth() / 2, -getHeight() / 2);

        final AVSprite top = new AVSprite(Assets.menu.getTextureRegion("menuLeaderboardPictureMask"));
        top.setPosition(-getWidth() / 2, -getHeight() / 2 + 4.5f);

        addChild(picHold);
        addChild(top);

        final FacebookUser[] friends = fb.getFriends();

        FacebookUser tempUser = null;

        // Linear search for the friend whose id equals the message's sId; setting i to the length
        // ends the loop at the first match, and tempUser stays null if none matches.
        for (int i = 0; i < friends.length; i++)
        {
            if (pMessage.sId.equals(friends[i].id))
            {
                tempUser = friends[i];
                i = friends.length;
            }
        }

        // A final copy is needed so the anonymous callback below can capture the user.
        final FacebookUser user = tempUser;

        if (user == null)
        {
            // Sender is not a friend: the placeholder is centred on the slot (PIC_X plus 45
            // across) and pushed 10 further down; it is added to the panel itself, not picHold.
            m_Temp = new AVSprite(Assets.menu.getTextureRegion(m_TempNames[pPosition % m_TempNames.length]));
            m_Temp.setPosition(-getWidth() / 2 + PIC_X + PIC_WIDTH / 2 - m_Temp.getWidth() / 2, -getHeight() / 2 + PIC_Y + PIC_WIDTH / 2 - m_Temp.getHeight() / 2 + 10);

            addChild(m_Temp);
        }
        else if (user.picture != null)
        {
            final AVSprite s = new AVSprite(user.picture);
            s.setPosition(PIC_X, PIC_Y);
            // Scale factors map the picture onto 90 by 90; for example a 50 by 50 picture gets
            // scale 1.8 on both axes.
            s.setScale(PIC_WIDTH / s.getWidth(), PIC_HEIGHT / s.getHeight());
            picHold.addChild(s);
        }
        else
        {
            // Friend whose picture is not loaded yet: show the placeholder now and swap it when
            // the callback fires.
            m_Temp = new AVSprite(Assets.menu.getTextureRegion(m_TempNames[pPosition % m_TempNames.length]));

            addChild(m_Temp);

            m_Temp.setPosition(-getWidth() / 2 + PIC_X + PIC_WIDTH / 2 - m_Temp.getWidth() / 2, -getHeight() / 2 + PIC_Y + PIC_WIDTH / 2 - m_Temp.getHeight() / 2 + 10);
            // When run, the callback removes the placeholder and adds the real picture, sized
            // exactly as in the loaded case.
            user.setOnPictureLoaded(new DelayedCode()
            {

                @Override
                public void codeToRun()
                {
                    removeChild(m_Temp);
                    final AVSprite s = new AVSprite(user.picture);
                    s.setPosition(PIC_X, PIC_Y);
                    s.setScale(PIC_WIDTH / s.getWidth(), PIC_HEIGHT / s.getHeight());
                    picHold.addChild(s);
                }
            });
        }

        if (user != null)
        {

            // The name is uppercased and, when longer than 10 characters, cut to its first 10
            // followed by "...", so an 11-letter name shows 10 letters plus the dots.
            String nameStr = user.name.toUpperCase();

            if (user.name.length() > 10)
            {
                nameStr = nameStr.substring(0, 10);
                nameStr += "...";
            }

            final AVTextObject name = new AVTextObject(Assets.font, nameStr);
            addChild(name);
            name.setScale(0.8f, 0.8f);

            // Placed just right of the picture mask, on the panel's horizontal centre line.
            name.setPosition(top.getX() + top.getWidth(), 0);
        }

        m_Btn = new AVSprite(Assets.menu.getTextureRegion("menuButtonBuy"));
        addChild(m_Btn);
        m_Btn.setTint(GameColors.PINK);
        // The button is right-aligned 15 units in from the panel's right edge and centred
        // vertically.
        m_Btn.setPosition(getWidth() / 2 - m_Btn.getWidth() - 15, -m_Btn.getHeight() / 2);

        // An "hr" message shows "life needed" with a send label; any other code shows "life
        // recieved" with a get label.
        if (m_Message.c.equals("hr"))
        {
            final AVTextObject score = new AVTextObject(Assets.font,
                    AVTranslation.getTranslation("life needed"));
            addChild(score);
            score.setScale(0.5f, 0.5f);
            score.setPosition(top.getX() + top.getWidth(), -score.getHeight() - 10);
            score.setTint(GameColors.YELLOW);

            // Shrink to fit: dividing the width by scaleX gives the unscaled width, so text 400
            // wide at scale 0.5 is 800 unscaled and gets scale 340 / 800 = 0.425.
            if (score.getWidth() > 340)
            {
                final float sc = (340 / (score.getWidth() / score.scaleX));
                score.setScale(sc, sc);
            }

            m_BtnTxt = new AVTextObject(Assets.font, AVTranslation.getTranslation("send"));
            addChild(m_BtnTxt);
            m_BtnTxt.setScale(0.6f, 0.6f);

            // Same fit at 130: a label 156 wide at scale 0.6 is 260 unscaled and gets scale 0.5.
            if (m_BtnTxt.getWidth() > 130)
            {
                final float sc = (130 / (m_BtnTxt.getWidth() / m_BtnTxt.scaleX));
                m_BtnTxt.setScale(sc, sc);
            }

            // Centred on the button only after the final scale is set, since centring uses the
            // scaled size.
            m_BtnTxt.setPosition(m_Btn.getX() + m_Btn.getWidth() / 2 - m_BtnTxt.getWidth() / 2, m_Btn.getY() + m_Btn.getHeight() / 2 - m_BtnTxt.getHeight() / 2);
        }
        else
        {

            final AVTextObject score = new AVTextObject(Assets.font,
                    AVTranslation.getTranslation("life recieved"));
            addChild(score);
            score.setScale(0.5f, 0.5f);
            score.setPosition(top.getX() + top.getWidth(), -score.getHeight() - 10);
            score.setTint(GameColors.YELLOW);

            if (score.getWidth() > 340)
            {
                final float sc = (340 / (score.getWidth() / score.scaleX));
                score.setScale(sc, sc);
            }

            m_BtnTxt = new AVTextObject(Assets.font, AVTranslation.getTranslation("get"));
            addChild(m_BtnTxt);
            m_BtnTxt.setScale(0.6f, 0.6f);

            if (m_BtnTxt.getWidth() > 130)
            {
                final float sc = (130 / (m_BtnTxt.getWidth() / m_BtnTxt.scaleX));
                m_BtnTxt.setScale(sc, sc);
            }

            m_BtnTxt.setPosition(m_Btn.getX() + m_Btn.getWidth() / 2 - m_BtnTxt.getWidth() / 2, m_Btn.getY() + m_Btn.getHeight() / 2 - m_BtnTxt.getHeight() / 2);
        }

        // A message that arrives already read opens in the done state; false keeps the server call
        // out, and because isRead is already true no energy is granted.
        if (m_Message.isRead)
            setSent(false);

    }

    /**
     * Turns the button green and shows a tick. It runs once, because the hidden label makes later
     * calls do nothing. An unread "ht" grants one energy whoever accepts it (a tap or accept all);
     * a message that opens already read grants nothing. Only when send is true is the server told,
     * since accept all tells it in one call. The read flag is set either way.
     */
    public void setSent(boolean send)
    {
        if (m_BtnTxt.visible)
        {
            m_Btn.setTint(GameColors.GREEN);
            m_BtnTxt.visible = false;
            final AVSprite tick = new AVSprite(Assets.menu.getTextureRegion("message tick"));
            tick.setPosition(m_Btn.getX() + m_Btn.getWidth() / 2 - tick.getWidth() / 2, m_Btn.getY() + m_Btn.getHeight() / 2 - tick.getHeight() / 2);
            addChild(tick);

            if (!m_Message.isRead && m_Message.c.equals("ht"))
                Settings.energy++;

            if (send)
                ServerManager.markMessageAsRead(m_Message);

            m_Message.isRead = true;
        }
    }

    public String getMessageID()
    {
        return m_Message.mId;
    }

    @Override
    public void onPress(float pTouchX, float pTouchY)
    {
        // Records the touch y so onRelease can measure how far the finger moved.
        super.onPress(pTouchX, pTouchY);

        m_StartY = pTouchY;
    }

    @Override
    public void onRelease(float pTouchX, float pTouchY)
    {
        super.onRelease(pTouchX, pTouchY);

        // Counts as a tap only if the finger moved less than 10 vertically and the message is
        // unread: press at 200 and release at 207 acts, release at 215 is treated as a scroll and
        // ignored.
        if (Math.abs(pTouchY - m_StartY) < 10 && !m_Message.isRead)
        {
            AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);

            setSent(true);
        }
    }

    /**
     * True once setSent has run or if the message arrived read.
     */
    public boolean isMessageSent()
    {
        return m_Message.isRead;
    }
}
