package com.sytera.scene.transitions;

import com.sytera.scene.AVColor;
import com.sytera.scene.Tintable;

public class TintTransition extends Transition {
    public TintTransition(Tintable target) {}
    public void setStartTint(float r, float g, float b, float a) {}
    public void setStartTint(AVColor c) {}
    public void setEndTint(float r, float g, float b, float a) {}
    public void setEndTint(AVColor c) {}
}
