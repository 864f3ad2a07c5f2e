package com.sytera.scene.buttons;

import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;
import com.sytera.texture.AVTextureRegion;

public class SpriteButton extends Entity implements Touchable {
    public SpriteButton(AVTextureRegion region) {}
    public void sendTouchInfo(float x, float y) {}
    public void onPress(float x, float y) {}
    public void onRelease(float x, float y) {}
    public void onClick(float x, float y) {}
    public void onTouchUp(float x, float y) {}
}
