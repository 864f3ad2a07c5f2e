package com.sytera.scene.buttons;

import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;
import com.sytera.texture.AVTextureRegion;

public class ToggleButton extends Entity implements Touchable {
    public ToggleButton(AVTextureRegion regionA, AVTextureRegion regionB, boolean isOn) {}
    public void sendTouchInfo(float x, float y) {}
    public void onPress(float x, float y) {}
    public void onRelease(float x, float y) {}
    public void onClick(float x, float y) {}
    public void onTouchUp(float x, float y) {}
    public void onToggle(boolean isOn) {}
}
