package com.sytera.scene.transitions;



public class CodeOnEndOfTransition extends Transition {
    public CodeOnEndOfTransition(DelayedCode code) {}
}
