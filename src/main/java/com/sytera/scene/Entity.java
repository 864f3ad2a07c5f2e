package com.sytera.scene;



public class Entity extends Layer implements Tintable {
    public Entity() {}
    public void setTint(float r, float g, float b, float a) {}
    public void setTint(AVColor c) {}
}
