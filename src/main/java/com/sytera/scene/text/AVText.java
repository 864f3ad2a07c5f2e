package com.sytera.scene.text;



public class AVText {
    public enum Justification {
        LEFT, CENTER;
    }
}
