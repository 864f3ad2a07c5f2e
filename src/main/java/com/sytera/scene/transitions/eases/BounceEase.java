package com.sytera.scene.transitions.eases;



public class BounceEase extends Ease {
    public BounceEase() {}
}
