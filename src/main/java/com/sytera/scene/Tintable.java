package com.sytera.scene;



public interface Tintable {
    void setTint(float r, float g, float b, float a);
    void setTint(AVColor c);
}
