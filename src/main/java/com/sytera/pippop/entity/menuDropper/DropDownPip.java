/*
 * Controls the pip that drops in and leaves for a GameScreen. enterScreen builds a new
 * DropDownPipAnimation, animates its fall and reports entry once it lands. leaveScreen moves the
 * current animation into a list of leavers and clears it, so a new pip can enter while the old one
 * is still leaving. Each leaver calls notifyPipLeft when it is done, which removes it and reports
 * to the screen, and update drives the current pip and all leavers.
 */
package com.sytera.pippop.entity.menuDropper;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.Entity;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.MoveTransition;
import com.badlogic.gdx.graphics.Camera;

import java.util.ArrayList;
import java.util.List;

public class DropDownPip extends Entity{

    private DropDownPipAnimation m_Sprite;
    /**
     * True from enterScreen until leaveScreen.
     */
    private boolean m_OnScreen = false;

    /**
     * Animations still playing their exit; they stay children and keep updating until they call
     * notifyPipLeft.
     */
    private List<DropDownPipAnimation> m_Leavers = new ArrayList<DropDownPipAnimation>();

    private GameScreen m_Screen;
    public DropDownPip(GameScreen screen) {
        m_Screen = screen;
    }

    public void resetColor() {

    }

    public void enterScreen() {
        // A second call while a pip is shown creates nothing and reports entry straight away.
        if(m_OnScreen) {
           m_Screen.notifyPipEntered();
        } else {
            m_Sprite = new DropDownPipAnimation();
            addChild(m_Sprite);

            m_OnScreen = true;

            m_Sprite.setPosition(0, AVGame.getScreenHeight() / 2);

            final DropDownPipAnimation sprite = m_Sprite;
            MoveTransition mt = new MoveTransition(m_Sprite);
            // Falls from half the screen height to 20 above the bottom in 0.5 s. It then squashes
            // and reports entry, unless leaveScreen already sent it off during the fall.
            mt.setEnd(0, -AVGame.getScreenHeight() / 2 + 20);
            mt.setDuration(0.5f);
            mt.setOnComplete(new DelayedCode() {
                @Override
                public void codeToRun() {
                    // A later enterScreen call puts a new instance in m_Sprite, so this comparison
                    // also keeps a replaced pip from landing.
                    if(m_Sprite == sprite) {
                        sprite.land();
                        m_Screen.notifyPipEntered();
                    }
                }
            });
            AVScreen.addTransition(mt);
        }
    }

    public void update(float deltaTime, Camera cam) {
        if(m_Sprite != null) {
            m_Sprite.update(deltaTime, cam);
        }

        for(int i = 0; i < m_Leavers.size(); i++) {
            m_Leavers.get(i).update(deltaTime, cam);
        }
    }

    public void leaveScreen() {
        if(m_OnScreen) {
            m_OnScreen = false;
            m_Leavers.add(m_Sprite);

            m_Sprite.leave(this);
            m_Sprite = null;
        }
    }

    public float getTop() {
        // A fixed height of 260 above the bottom; with a screen height of 800 it is -140.
        return -AVGame.getScreenHeight() / 2 + 10 + 250;
    }

    public void notifyPipLeft(DropDownPipAnimation drop) {
        removeChild(drop);
        m_Leavers.remove(drop);
        m_Screen.notifyPipLeft();
    }
}
