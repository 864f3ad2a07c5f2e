package com.sytera.scene.scroll;

import com.sytera.core.Updateable;
import com.sytera.math.Rectangle;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;

public class AVVerticalScroll extends Entity implements Touchable, Updateable {
    public AVVerticalScroll(int scrollHeight, Rectangle collision) {}
    public float getScroll() {return 0;}
    public void setScroll(float scroll) {}
    public void sendTouchInfo(float x, float y) {}
    public void onPress(float x, float y) {}
    public void onRelease(float x, float y) {}
    public void onClick(float x, float y) {}
    public void onTouchUp(float x, float y) {}
    public void update(float deltaTime) {}
}
