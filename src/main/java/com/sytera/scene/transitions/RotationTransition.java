package com.sytera.scene.transitions;

import com.sytera.scene.Entity;

public class RotationTransition extends Transition {
    public RotationTransition(Entity target) {}
    public void setStart(float r) {}
    public void setEnd(float r) {}
}
