/*
 * Draws one peg as a shadow plus a coloured top and animates it when its physics body is hit. The
 * colour comes from a static counter shared by all pegs, which each constructor reads, wraps into
 * the five colour names and advances. beginContact() returns true only when one of the contact's
 * fixtures belongs to this peg's body.
 */
package com.sytera.pippop.entity.dropgame;

import com.sytera.core.AVScreen;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.transitions.ScaleTransition;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;

public class DropPeg extends Entity {
    private Body m_Peg;
    /**
     * Shared index into m_Colors for the next peg; DropGameScreen also advances it between rows.
     */
    public static int s_Color = 0;

    private String[] m_Colors = {"Blue", "Green", "Orange", "Pink", "Red"};

    public DropPeg(Body a_Peg, Point a_Position) {

        m_Peg = a_Peg;

        AVSprite shadow = new AVSprite(Assets.pieces.getTextureRegion("minigamePegShadow"));
        shadow.setPosition(-shadow.getWidth() / 2 + 5, -shadow.getHeight() / 2 - 5);
        addChild(shadow);
        // Wraps by one cycle, so a counter of 7 selects index 2.
        if (s_Color >= m_Colors.length) {
            s_Color -= m_Colors.length;
        }
        AVSprite top = new AVSprite(Assets.pieces.getTextureRegion("minigamePeg" + m_Colors[s_Color]));
        s_Color++;

        top.setPosition(-top.getWidth() / 2, -top.getHeight() / 2);
        addChild(top);

        setPosition((float) a_Position.x, (float) a_Position.y);

    }

    /**
     * On a hit the peg jumps to 1.2 scale and eases back to 1 over half a second.
     */
    public boolean beginContact(Contact contact) {
        boolean ret = false;

        if (contact.getFixtureA().getBody() == m_Peg || contact.getFixtureB().getBody() == m_Peg) {
            // pop the peg up and shrink it back
            scaleX = 1.2f;
            scaleY = 1.2f;

            ScaleTransition st = new ScaleTransition(this);
            st.setEnd(1f, 1f);
            st.setDuration(.5f);
            AVScreen.addTransition(st);
            ret = true;

        }
        return ret;
    }

}
