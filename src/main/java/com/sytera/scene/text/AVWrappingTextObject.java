package com.sytera.scene.text;

import com.sytera.scene.AVColor;

public class AVWrappingTextObject extends AVTextObject {
    public AVWrappingTextObject(AVFont font, String text, float width) {super((AVFont) null, (String) null);}
    public void setLineSpacing(float spacing) {}
    public void setColors(AVColor[] colors) {}
}
