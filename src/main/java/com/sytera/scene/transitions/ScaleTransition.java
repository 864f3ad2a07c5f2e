package com.sytera.scene.transitions;

import com.sytera.scene.Entity;
import com.sytera.scene.transitions.eases.Ease;

public class ScaleTransition extends Transition {
    public ScaleTransition(Entity target) {}
    public void setStart(float x, float y) {}
    public void setEnd(float x, float y) {}
    public void setEase(Ease ease) {}
}
