package com.sytera.scene.transitions;



public abstract class StringDelayedCode {
    public StringDelayedCode() {}
    public abstract void codeToRun(String data);
}
