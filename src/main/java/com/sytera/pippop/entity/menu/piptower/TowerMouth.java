/*
 * Reuses the drop-down mouth for the tower, shrinking each sprite child the parent constructor
 * created to half size and centring it on the origin.
 */
package com.sytera.pippop.entity.menu.piptower;

import com.sytera.pippop.entity.menuDropper.DropDownMouth;
import com.sytera.scene.AVSprite;

public class TowerMouth extends DropDownMouth {
    public TowerMouth(int type, String color) {
        super(type, color);
        for (int i = 0; i < m_Children.size(); i++) {
            if (m_Children.get(i) instanceof AVSprite) {
                AVSprite sp = (AVSprite) m_Children.get(i);
                sp.setScale(.5f);
                sp.setPosition(-sp.getWidth() / 2, -sp.getHeight() / 2);
            }
        }
    }
}
