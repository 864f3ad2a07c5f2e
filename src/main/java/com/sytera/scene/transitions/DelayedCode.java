package com.sytera.scene.transitions;



public abstract class DelayedCode {
    public DelayedCode() {}
    public abstract void codeToRun();
}
