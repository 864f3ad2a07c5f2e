package com.sytera.scene.buttons;

import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;
import com.sytera.texture.AVTextureRegion;

public class TintButton extends Entity implements Touchable {
    public TintButton(AVTextureRegion region, AVColor unpressed, AVColor pressed) {}
    protected AVSprite m_Sprite;
    protected AVColor m_Pressed;
    protected AVColor m_Unpressed;
    public void sendTouchInfo(float x, float y) {}
    public void onPress(float x, float y) {}
    public void onRelease(float x, float y) {}
    public void onClick(float x, float y) {}
    public void onTouchUp(float x, float y) {}
}
