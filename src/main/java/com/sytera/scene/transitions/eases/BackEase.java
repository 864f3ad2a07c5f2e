package com.sytera.scene.transitions.eases;



public class BackEase extends Ease {
    public BackEase() {}
    public float overGrow;
}
