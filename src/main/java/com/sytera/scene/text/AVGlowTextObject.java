package com.sytera.scene.text;



public class AVGlowTextObject extends AVTextObject {
    public AVGlowTextObject(AVFont font, AVFont glowFont, String text) {super((AVFont) null, (String) null);}
}
