package com.sytera.scene.text;

import com.sytera.scene.Entity;

public class AVTextObject extends Entity {
    public AVTextObject(AVFont font, String text) {}
    public void setText(String text) {}
    public void setJustification(AVText.Justification j) {}
    public float getR() {return 0;}
    public float getG() {return 0;}
    public float getB() {return 0;}
}
