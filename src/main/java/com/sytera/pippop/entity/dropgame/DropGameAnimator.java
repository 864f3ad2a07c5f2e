/*
 * Builds a falling piece character from prong, body, eye and mouth textures chosen by type,
 * shrinks it to 0.35 scale, and tracks whether it sits on the top line, is falling or has landed.
 * setFalling and setLanded switch the state along with the mouth and prong looks, while update
 * passes the state and an x position to the eyes every frame. The last type also cycles its tint
 * through seven colours every 0.1 s using tint transitions.
 */
package com.sytera.pippop.entity.dropgame;

import com.sytera.core.AVScreen;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Tintable;
import com.sytera.scene.transitions.TintTransition;
import com.sytera.texture.AVTextureRegion;

public class DropGameAnimator extends Entity {

    /**
     * Set by the caller through setFalling and setLanded; each piece starts as TOP_LINE.
     */
    public enum PieceState
    {
        TOP_LINE,
        FALLING,
        LANDED
    }

    /**
     * Indexed by type to form texture names such as "blueBody", so type must be 0 to 7.
     */
    private static String[] m_Colors = new String[]{
            "blue",
            "green",
            "orange",
            "pink",
            "purple",
            "red",
            "yellow",
            "multi",
    };
    /**
     * Seven colours in cycle order, which differs from the order in m_Colors; only the multi piece
     * uses them.
     */
    private static AVColor[] m_ColorOrder = new AVColor[]{
            GameColors.RED,
            GameColors.GREEN,
            GameColors.BLUE,
            GameColors.ORANGE,
            GameColors.YELLOW,
            GameColors.PINK,
            GameColors.PURPLE,
    };

    private AVSprite m_Body;
    private DropGameEyes m_Eyes;
    private DropGameMouth m_Mouth;
    private DropGameProngs m_Prongs;
    private int m_Type;
    private PieceState m_State = PieceState.TOP_LINE;
    private boolean m_Falling;
    private int m_CurrentColor = 0;
    private boolean m_Bouncing = false;
    private float m_ToNextChange = 0;

    public DropGameAnimator(int type)
    {
        m_Type = type;
        AVTextureRegion texReg = Assets.pieces.getTextureRegion(m_Colors[type] + "Body");

        m_Prongs = new DropGameProngs(type, m_Colors[type]);
        addChild(m_Prongs);

        m_Body = new AVSprite(texReg);

        m_Body.setPosition(-m_Body.getWidth() / 2, 0);
        // Scales around the middle of the body's bottom edge.
        m_Body.setScaleCenter(m_Body.getWidth() / 2, 0);
        // Scaling the whole entity rather than each child keeps the eyes, mouth and prongs aligned
        // with the body.
        setScale(0.35f, 0.35f);
        addChild(m_Body);

        m_Mouth = new DropGameMouth(type, m_Colors[type]);
        m_Eyes = new DropGameEyes(type, m_Colors[type], m_Mouth);

        addChild(m_Eyes);
        addChild(m_Mouth);

        x+=50;
    }

    public void collide()
    {
        // Collisions only trigger reactions while falling; on the top line or after landing they
        // are ignored.
        if(m_State == PieceState.FALLING)
        {
            m_Eyes.collide();
            m_Mouth.collide();
            m_Prongs.collide();
        }
    }

    public void update(float deltaTime, float xPos)
    {
        m_Eyes.update(deltaTime, m_State, xPos);

        m_Prongs.update(deltaTime);
        m_Mouth.update();

        // The last ("multi") piece cycles through all colours
        if(m_Type == m_Colors.length - 1)
        {
            // m_ToNextChange starts at 0, so the first update already switches colour; after that
            // the switch fires every 0.1 s, e.g. index 6 (purple) wraps to 0 (red).
            m_ToNextChange -= deltaTime;
            if(m_ToNextChange < 0)
            {
                m_ToNextChange = 0.1f;

                int prevTint = m_CurrentColor;
                m_CurrentColor ++;
                if(m_CurrentColor >= m_ColorOrder.length)
                {
                    m_CurrentColor = 0;
                }

                // The eyes' setTint colours only their mask and the mouth is never tinted, so only
                // the mask, prongs and body change colour.
                changeTint(m_Eyes, prevTint, m_CurrentColor);
                changeTint(m_Prongs, prevTint, m_CurrentColor);
                changeTint(m_Body, prevTint, m_CurrentColor);
            }
        }
    }

    private void changeTint(Tintable tinter, int preColor, int nextColor)
    {
        TintTransition tt = new TintTransition(tinter);
        // The 0.1 s transition matches the change interval, so each fade ends as the next begins.
        tt.setDuration(0.1f);
        tt.setStartTint(m_ColorOrder[preColor]);
        tt.setEndTint(m_ColorOrder[nextColor]);

        AVScreen.addTransition(tt);
    }

    public void setFalling()
    {
        m_State = PieceState.FALLING;
        m_Mouth.setMouthType(DropGameMouth.MouthType.BIG);
        m_Prongs.setState(DropGameProngs.ProngState.FALLING);
    }

    public void setLanded()
    {
        m_State = PieceState.LANDED;
        m_Mouth.setMouthType(DropGameMouth.MouthType.HAPPY);
        // The pupils move back to rest here, and the eyes' update does nothing for LANDED, so they
        // stay there.
        m_Eyes.returnToCenter();
        m_Prongs.setState(DropGameProngs.ProngState.LANDED);
    }
}
