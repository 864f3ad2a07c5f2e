package com.sytera.scene.text;



public class AVWrappingGlowTextObject extends AVWrappingTextObject {
    public AVWrappingGlowTextObject(AVFont font, AVFont glowFont, String text, float width) {super((AVFont) null, (String) null, 0);}
}
