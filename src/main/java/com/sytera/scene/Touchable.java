package com.sytera.scene;



public interface Touchable {
    boolean contains(float x, float y);
    void sendTouchInfo(float x, float y);
    void onPress(float x, float y);
    void onRelease(float x, float y);
    void onClick(float x, float y);
    void onTouchUp(float x, float y);
}
