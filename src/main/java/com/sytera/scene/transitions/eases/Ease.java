package com.sytera.scene.transitions.eases;



public class Ease {
    public Ease.Type type;
    public enum Type {
        OUT;
    }
}
