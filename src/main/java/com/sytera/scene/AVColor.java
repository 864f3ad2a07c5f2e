package com.sytera.scene;



public class AVColor {
    public AVColor(float r, float g, float b) {}
    public AVColor(float r, float g, float b, float a) {}
    public float r;
    public float g;
    public float b;
    public float a;
    public AVColor copy() {return null;}
}
