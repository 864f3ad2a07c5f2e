package com.sytera.scene.transitions;



public abstract class Transition {
    public void setDuration(float duration) {}
    public void setOnComplete(DelayedCode code) {}
    public void update(float deltaTime) {}
}
